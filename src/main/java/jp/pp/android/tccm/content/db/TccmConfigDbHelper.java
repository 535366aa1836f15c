/*
 * Holds settings in one SQLite file with three tables. tccm_status has an autoincrement _id plus
 * configuration values, URLs and counters. module_status is keyed by module id, and pc_status is
 * keyed by pc id and holds numeric coefficients and depths. Column names are public constants, and
 * the three CREATE statements are built from them at class load. getInstance builds one helper and
 * release closes it; onCreate makes all three tables on a new file, and onUpgrade does nothing.
 */
package jp.pp.android.tccm.content.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.File;

/**
 * コンフィグ値を保持するテーブル
 * 
 * 
 * 設定値に必要な項目はすべて以下のテーブルに保存する
 */
public final class TccmConfigDbHelper extends SQLiteOpenHelper {

    /** コンテントマネージャーステータス */
    public static final String TCCM_STATUS_TABLE = "tccm_status";

    /**
     * TCCMステータス.
     */
    public static final String TCCM_STATUS = "_tccm_status";

    /** TCCM開始日 */
    public static final String TCCM_START_DATE = "_start_date";

    /** クライアントVersion */
    public static final String TCCM_VERSION = "_version";

    /** ロギングURL */
    public static final String LOGGING_URL = "_logging_url";

    /** ロギングメール */
    public static final String LOGGING_MAIL = "_logging_mail";

    /** Config Version */
    public static final String TCCM_CFG_VERSION = "_cfg_version";

    /** Config解析URL */
    public static final String CONFIG_URL = "_config_url";

    /** config解析URL最大文字数 */
    public static final String CONFIG_URL_MAX_LENGTH = "_config_url_max_length";

    /** 最終解析日時 */
    public static final String LAST_TIME_HISTORY = "_last_time_history";

    /** 興味カテゴリ最大保持期間 */
    public static final String INTEREST_CATEGORY_MAX_RETENTION = "_interestCategolyMaxRetention";

    /** UUID */
    public static final String UUID = "_uuid";

    /** アクションカウント */
    public static final String ACTION_COUNT = "_action_count";

    /** チェックステータス ＯＫ */
    public static final String OK_COUNT = "_ok_count";

    /** チェックステータス ＮＧ */
    public static final String NG_COUNT = "_ng_count";

    /** 反応データ ＯＫ */
    public static final String REACTION_COUNT = "_reaction_count";

    /** 反応データ ＮＧ */
    public static final String NOREACTION_COUNT = "_noreaction_count";

    /** プロフィールチェック ＯＫ */
    public static final String OK_PROFILE_COUNT = "_ok_profile_count";

    /** プロフィールチェック ＮＧ */
    public static final String NG_PROFILE_COUNT = "_ng_profile_count";
    
    /** バッチ実行時間 */
    public static final String RUN_TIME_BATCH = "_run_time_batch";

    /** TCCM WEB検索履歴チェック実行時間 */
    public static final String LAST_TIME_CEA_WEB_HISTORY = "_last_time_cea_web_history";
    
    /** デバイスID */
    public static final String DEVICE_ID = "_device_id";

    /** エリアID */
    public static final String AREA_ID = "_area_id";
    
    /** アクションログ最終送信日時 */
    public static final String ACTION_LOG_SEND_DATE = "_action_log_send_date";

    /**
     * Module and pc names reuse strings already used above. MODULE_VERSION, PC_VERSION and
     * TCCM_VERSION are all _version, each in its own table, and MODULE_KIND is _kind.
     */
    public static final String MODULE_ID = "_module_id";
    public static final String MODULE_KIND = "_kind";
    public static final String MODULE_VERSION = "_version";

    /** テーブル名 */
    public static final String MODULE_STATUS_TABLE = "module_status";
    /**
     * Module ステータス
     */
    public static final String MODULE_ACTIVE_STATE = "_active_state";
    
    
    /**
     * PC_ID is _pc_id both in module_status, where it may be null, and in pc_status, where it is
     * the primary key. The schema declares no link between the two.
     */
    public static final String PC_ID = "_pc_id";
    /**
     * In pc_status _version is a real column, while in tccm_status and module_status the _version
     * column is text.
     */
    public static final String PC_VERSION = "_version";
    public static final String APPLICATION_PACKAGE_ID = "_application_package_id";
    public static final String DATA_SWITCH_COUNT = "_data_switch_count";
    /**
     * _auto_start defaults to '1' when an insert leaves it out. Apart from it and _ng_flag, every
     * pc_status column is not null with no default, so an insert must supply all of them.
     */
    public static final String AUTO_START = "_auto_start";
    /**
     * These two names contain capitals exactly as shown; SQLite matches column names without
     * regard to case.
     */
    public static final String FORCE_DISPLAY_NUMBER = "_force_Display_Number";
    public static final String MIN_SCORE_COEFFICIENT = "_min_Score_Coefficient";
    public static final String ACTION_MAGNIFICATION = "_action_magnification";
    public static final String OK_MAGNIFICATION = "_ok_magnification";
    public static final String NG_MAGNIFICATION = "_ng_magnification";
    public static final String REACTION_MAGNIFICATION = "_reaction_magnification";
    public static final String NOREACTION_MAGNIFICATION = "_noreaction_magnification";
    public static final String OK_PROFILE_MAGNIFICATION = "_ok_profile_magnification";
    public static final String NG_PROFILE_MAGNIFICATION = "_ng_profile_magnification";
    public static final String ACTION_DEPTH = "_action_depth";
    public static final String OK_DEPTH = "_ok_depth";
    public static final String NG_DEPTH = "_ng_depth";
    public static final String REACTION_DEPTH = "_reaction_depth";
    public static final String NOREACTION_DEPTH = "_noreaction_depth";
    public static final String OK_PROFILE_DEPTH = "_ok_profile_depth";
    public static final String NG_PROFILE_DEPTH = "_ng_profile_depth";
    
    /** PC_CONFIG */
    public static final String PC_STATUS_TABLE = "pc_status";

    /**
     * TCCMステータスの作成SQL
     */
    private static final String CREATE_TCCM_STATUS_TABLE = new StringBuilder() //
            .append("create table ").append(TCCM_STATUS_TABLE).append(" ( ") //
            .append(BaseColumns._ID).append(" integer primary key autoincrement, ") //
            .append(TCCM_STATUS).append(" integer not null, ") //
            .append(TCCM_START_DATE).append(" text not null, ") //
            .append(TCCM_VERSION).append(" text not null, ") //
            .append(LOGGING_URL).append(" text not null, ") //
            .append(LOGGING_MAIL).append(" text not null, ") //
            .append(TCCM_CFG_VERSION).append(" text default 'cfg-pp-android-jp-10000', ") //
            .append(CONFIG_URL).append(" text not null, ") //
            .append(CONFIG_URL_MAX_LENGTH).append(" integer not null, ") //
            .append(LAST_TIME_HISTORY).append(" integer default '-1', ") //
            .append(INTEREST_CATEGORY_MAX_RETENTION).append(" integer not null, ") //
            .append(UUID).append(" text not null, ") //
            .append(ACTION_COUNT).append(" integer not null, ") //
            .append(OK_COUNT).append(" integer not null, ") //
            .append(NG_COUNT).append(" integer not null, ") //
            .append(REACTION_COUNT).append(" integer not null, ") //
            .append(NOREACTION_COUNT).append(" integer not null, ") //
            .append(OK_PROFILE_COUNT).append(" integer not null, ") //
            .append(NG_PROFILE_COUNT).append(" integer not null, ") //
            .append(RUN_TIME_BATCH).append(" text, ") //
            .append(LAST_TIME_CEA_WEB_HISTORY).append(" integer, ") //
            .append(DEVICE_ID).append(" text not null, ") //
            .append(AREA_ID).append(" text not null, ") //
            .append(ACTION_LOG_SEND_DATE).append(" text, ") //
            .append("_ng_flag").append(" integer not null default '0', ") //
            .append("_update_class").append(" text not null, ") //
            .append("_created").append(" text not null, ") //
            .append("_modified").append(" text not null ") //
            .append(" ); ") //
            .toString();

    /**
     * モジュールステータスの作成SQL
     */
    private static final String CREATE_MODULE_STATUS_TABLE = new StringBuilder() //
            .append("create table ").append(MODULE_STATUS_TABLE).append(" ( ") //
            .append(MODULE_ID).append(" text not null primary key, ") //
            .append(PC_ID).append(" text, ") //
            .append(MODULE_KIND).append(" integer not null, ") //
            .append("_active_date").append(" text not null, ") //
            .append(MODULE_ACTIVE_STATE).append(" integer not null default '0', ") //
            .append(MODULE_VERSION).append(" text not null default '1.0', ") //
            .append("_ng_flag").append(" integer not null default '0', ") //
            .append("_update_class").append(" text not null, ") //
            .append("_created").append(" text not null, ") //
            .append("_modified").append(" text not null ") //
            .append(" ); ") //
            .toString();

    /**
     *  PCステータスの作成SQL
     */
    private static final String CREATE_PC_STATUS_TABLE = new StringBuilder() //
            .append("create table ").append(PC_STATUS_TABLE).append(" ( ") //
            .append(PC_ID).append(" text not null primary key, ") //
            .append(PC_VERSION).append(" real not null, ") //
            .append(APPLICATION_PACKAGE_ID).append(" text not null, ") //
            .append(DATA_SWITCH_COUNT).append(" integer not null, ") //
            .append(AUTO_START).append(" integer not null default '1', ") //
            .append(FORCE_DISPLAY_NUMBER).append(" integer not null, ") //
            .append(MIN_SCORE_COEFFICIENT).append(" real not null, ") //
            .append(ACTION_MAGNIFICATION).append(" real not null, ") //
            .append(OK_MAGNIFICATION).append(" real not null, ") //
            .append(NG_MAGNIFICATION).append(" real not null, ") //
            .append(REACTION_MAGNIFICATION).append(" real not null, ") //
            .append(NOREACTION_MAGNIFICATION).append(" real not null, ") //
            .append(OK_PROFILE_MAGNIFICATION).append(" real not null, ") //
            .append(NG_PROFILE_MAGNIFICATION).append(" real not null, ") //
            .append(ACTION_DEPTH).append(" integer not null, ") //
            .append(OK_DEPTH).append(" integer not null, ") //
            .append(NG_DEPTH).append(" integer not null, ") //
            .append(REACTION_DEPTH).append(" integer not null, ") //
            .append(NOREACTION_DEPTH).append(" integer not null, ") //
            .append(OK_PROFILE_DEPTH).append(" integer not null, ") //
            .append(NG_PROFILE_DEPTH).append(" integer not null, ") //
            .append("_ng_flag").append(" integer not null default '0', ") //
            .append("_update_class").append(" text not null, ") //
            .append("_created").append(" text not null, ") //
            .append("_modified").append(" text not null ") //
            .append(" ); ") //
            .toString();


    /**
     * DB Version.
     */
    private static final int DB_VERSION = 1;

    /**
     * File Name.
     */
    private static final String DB_FILE_NAME = "/ppsdk/db/tccm_config.ppdb";

    /**
     * インスタンス化.
     */
    private static TccmConfigDbHelper instance;

    /**
     * このアプリケーションで唯一のTccmConfigDbHelperを取得する.
     * 
     * @param context Context
     * @return SingletonなTccmConfigDbHelper
     */
    public static synchronized TccmConfigDbHelper getInstance(final Context context) {
        // SingletonなDb Helperを生成/取得する
        if (null == instance) {
            // Only the context passed on the first call after start, or after release, reaches the
            // constructor; later arguments are ignored.
            instance = new TccmConfigDbHelper(context);
        }
        return instance;
    }

    /**
     * 保持しているSQLiteのリリース.
     */
    public synchronized static void release() {
        // close shuts the open database, and clearing the field lets the next getInstance build a
        // new helper on the same file.
        if (null != instance) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Constructor.
     * 
     * @param context Context
     */
    private TccmConfigDbHelper(final Context context) {
        // The full path under getFilesDir puts the file in ppsdk/db. SQLiteOpenHelper defers
        // opening until the first getWritableDatabase or getReadableDatabase call, so the folder
        // prepared below exists before the file is created.
        super(context, context.getFilesDir() + DB_FILE_NAME, null, DB_VERSION);
        File file = new File(context.getFilesDir() + DB_FILE_NAME);
        File parent = file.getParentFile();
        // A missing folder is made with its parents. A plain file at that path is deleted and
        // replaced by a folder.
        if (!parent.exists()) {
            parent.mkdirs();
        } else if (parent.isFile()) {
            parent.delete();
            parent.mkdirs();
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        // The order of the three statements does not matter, because no table refers to another in
        // its SQL. They run inside the transaction SQLiteOpenHelper opens around onCreate, so a
        // failure leaves no partial schema. In module_status, _module_id is the primary key, so a
        // second insert with the same id fails; _active_state defaults to '0' and _version to
        // '1.0'.
        database.execSQL(CREATE_MODULE_STATUS_TABLE);
        // Most tccm_status columns are not null with no default. Only _id, _cfg_version,
        // _last_time_history, _run_time_batch, _last_time_cea_web_history, _action_log_send_date
        // and _ng_flag may be left out of an insert. The quoted default '-1' is stored as the
        // number -1 through integer affinity.
        database.execSQL(CREATE_TCCM_STATUS_TABLE);
        // pc_status holds one row per _pc_id, and a plain insert of an id that already exists
        // fails with a constraint error.
        database.execSQL(CREATE_PC_STATUS_TABLE);
    }

    /**
     * DBのアップグレード.
     * 
     * @param db SQLiteDatabase
     * @param oldVersion 前回バージョン
     * @param newVersion 今回バージョン
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

}
