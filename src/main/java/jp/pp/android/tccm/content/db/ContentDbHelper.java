/*
 * Owns the shared SQLite helper for the content database, which holds a content_status table, a
 * context_catching_status table and a composite index on content_status. Column names are public
 * constants, and the CREATE statements are built from them once at class load, so renaming a
 * constant changes both the schema and every query that uses it. getInstance builds the helper
 * once, and release closes it and drops it. onCreate builds the version 4 schema for a new file.
 * onUpgrade brings older files up to version 4 by adding, through addColumns, the three columns
 * that version introduced.
 */
package jp.pp.android.tccm.content.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import jp.pp.android.tccm.logging.Log;

/**
 * ローカルDBヘルパー実装
 * 
 * コンテントステータスとコンテクストキャッチングステータスを保持する.
 */
public final class ContentDbHelper extends SQLiteOpenHelper {

    /** コンテントステータスマスターのカラム定義 */
    public static final String CONTENT_ID = "_content_id";
    public static final String CDM_ID = "_cdm_id";
    public static final String PC_ID = "_pc_id";
    public static final String CAMPAIGN_ID = "_campaign_id";
    public static final String TITLE = "_title";
    public static final String TRIGGER_SCORE = "_trigger_score";
    public static final String SCORE = "_score";
    public static final String TAG = "_tag";
    public static final String DISPLAY_TEXT1 = "_display_text1";
    public static final String DISPLAY_TEXT2 = "_display_text2";
    public static final String DISPLAY_TEXT3 = "_display_text3";
    public static final String DISPLAY_TEXT4 = "_display_text4";
    public static final String DISPLAY_TEXT5 = "_display_text5";
    public static final String DISPLAY_URL1 = "_display_url1";
    public static final String DISPLAY_URL2 = "_display_url2";
    public static final String DISPLAY_URL3 = "_display_url3";
    public static final String DISPLAY_URL4 = "_display_url4";
    public static final String DISPLAY_URL5 = "_display_url5";
    public static final String DISPLAY_URL6 = "_display_url6";
    public static final String PPATH_LIST = "_ppath_list";
    public static final String PROFILE = "_profile";
    public static final String FILTER = "_filter";
    public static final String DESTINATION_URL = "_destination_url";
    public static final String AFTER_CLICK_KIND = "_after_click_kind";
    public static final String AFTER_CLICK_ARGUMENT = "_after_click_argument";
    public static final String CONTENT_START_DATE = "_start_date";
    public static final String CONTENT_END_DATE = "_end_date";
    public static final String APP_ID = "_app_id";
    public static final String DEVICE_ID = "_device_id";
    public static final String AREA_ID = "_area_id";
    /**
     * This counter, like the other integer counters, gets a default of '0'. Integer affinity
     * stores that quoted text as the number 0, so a row inserted without the column reads back 0.
     */
    public static final String UNUPDATE_COUNT = "_unupdate_count";
    public static final String EXPRESSION_COUNT = "_expression_count";
    public static final String CONTENT_RECATION_FLAG = "_content_recation_flag";
    public static final String EXTRACTION_DATE = "_extraction_date";
    public static final String AGENT_ID1 = "_agent_id1";
    public static final String AGENT_ID2 = "_agent_id2";
    public static final String CLIENT_ID = "_client_id";
    public static final String CLIENT_CONTENT_ID = "_client_content_id";
    public static final String CONTENT_EXPRESSION_DATE = "_expression_date";
    /**
     * _push_setting, _client_parameter and _type are the columns added at version 4. A new file
     * gets them from CONTENT_COLUMNS with the types given there; a file from before version 4 gets
     * them through onUpgrade with the types listed in that method.
     */
    public static final String PUSH_SETTING = "_push_setting";
    public static final String CLIENT_PARAMETER = "_client_parameter";
    public static final String STATUS_TYPE = "_type";
    public static final String NG_FLAG = "_ng_flag";
    public static final String UPDATE_CLASS = "_update_class";
    public static final String CREATED = "_created";
    public static final String MODIFIED = "_modified";

    /** コンテクストキャッチングステータスマスターのカラム定義 */
    public static final String CONTEXT_CONTENT_ID = "_content_id";
    /**
     * Many of these names repeat the strings of the content status names above, such as
     * _content_id, _pc_id, _campaign_id and _start_date. They name columns of the other table, so
     * either constant produces the same SQL.
     */
    public static final String CONTEXT_PC_ID = "_pc_id";
    public static final String CONTEXT_INNER_ID = "_inner_id";
    public static final String CONTEXT_CAMPAIGN_ID = "_campaign_id";
    public static final String CONTEXT_PROCESSING_TYPE = "_processing_type";
    public static final String CONTEXT_KIND = "_kind";
    public static final String CONTEXT_DESTINATION_URL = "_destination_url";
    public static final String CONTEXT_START_DATE = "_start_date";
    public static final String CONTEXT_END_DATE = "_end_date";
    /**
     * The catch flag and trigger type have default '0' but no not null, unlike the catch count, so
     * an explicit null can still be stored in them.
     */
    public static final String CONTEXT_CATCH_FLAG = "_catch_flag";
    public static final String CONTEXT_MAX_CATCH = "_max_catch";
    public static final String CONTEXT_CATCH_COUNT = "_catch_count";
    public static final String CONTEXT_CONDITION = "_condition";
    public static final String CONTEXT_PPATH_LIST = "_ppath_list";
    public static final String CONTEXT_TRIGGER_TYPE = "_trigger_type";
    public static final String CONTEXT_PDA_ID = "_pda_id";
    public static final String CONTEXT_EXTRACTION_DATE = "_extraction_date";
    public static final String CONTEXT_POST_ACTION = "_post_action";
    public static final String CONTEXT_POST_APP_PKG = "_post_app_pkg";
    public static final String CONTEXT_NG_FLAG = "_ng_flag";
    public static final String CONTEXT_UPDATE_CLASS = "_update_class";
    public static final String CONTEXT_CREATED = "_created";
    public static final String CONTEXT_MODIFIED = "_modified";

    /**
     * コンテントステータスマスターカラムの並び.
     */
    static final String CONTENT_COLUMNS = new StringBuilder() //
            .append(" ( ") //
            .append("_id integer primary key autoincrement, ") //
            .append(CONTENT_ID).append(" text not null, ") //
            .append(CDM_ID).append(" text not null, ") //
            .append(PC_ID).append(" text not null, ") //
            .append(CAMPAIGN_ID).append(" text, ") //
            .append(TITLE).append(" text not null, ") //
            .append(TRIGGER_SCORE).append(" real not null default '0', ") //
            .append(SCORE).append(" real not null default '0', ") //
            .append(TAG).append(" text, ") //
            .append(DISPLAY_TEXT1).append(" text, ") //
            .append(DISPLAY_TEXT2).append(" text, ") //
            .append(DISPLAY_TEXT3).append(" text, ") //
            .append(DISPLAY_TEXT4).append(" text, ") //
            .append(DISPLAY_TEXT5).append(" text, ") //
            .append(DISPLAY_URL1).append(" text, ") //
            .append(DISPLAY_URL2).append(" text, ") //
            .append(DISPLAY_URL3).append(" text, ") //
            .append(DISPLAY_URL4).append(" text, ") //
            .append(DISPLAY_URL5).append(" text, ") //
            .append(DISPLAY_URL6).append(" text, ") //
            .append(PPATH_LIST).append(" text, ") //
            .append(PROFILE).append(" text, ") //
            .append(FILTER).append(" text, ") //
            .append(DESTINATION_URL).append(" text not null, ") //
            .append(AFTER_CLICK_KIND).append(" text , ") //
            .append(AFTER_CLICK_ARGUMENT).append(" text , ") //
            .append(CONTENT_START_DATE).append(" text not null, ") //
            .append(CONTENT_END_DATE).append(" text not null, ") //
            .append(APP_ID).append(" text not null, ") //
            .append(DEVICE_ID).append(" text not null, ") //
            .append(AREA_ID).append(" text not null, ") //
            .append(UNUPDATE_COUNT).append(" integer not null default '0', ") //
            .append(EXPRESSION_COUNT).append(" integer not null default '0', ") //
            .append(CONTENT_RECATION_FLAG).append(" integer not null default '0', ") //
            .append(EXTRACTION_DATE).append(" text not null, ") //
            .append(AGENT_ID1).append(" text, ") //
            .append(AGENT_ID2).append(" text, ") //
            .append(CLIENT_ID).append(" text, ") //
            .append(CLIENT_CONTENT_ID).append(" text, ") //
            .append(CONTENT_EXPRESSION_DATE).append(" text, ") //
            .append(PUSH_SETTING).append(" integer, ") //
            .append(CLIENT_PARAMETER).append(" text, ") //
            .append(STATUS_TYPE).append(" integer not null default '1', ") //
            .append(NG_FLAG).append(" integer not null default '0', ") //
            .append(UPDATE_CLASS).append(" text not null, ") //
            .append(CREATED).append(" text not null, ") //
            .append(MODIFIED).append(" text not null ") //
            .append(" ); ") //
            .toString();

    /** コンテントステータステーブル作成用SQL文. */
    private static final String CREATE_CONTENT_STATUS = new StringBuilder()
            .append("create table ")
            .append("content_status").append(CONTENT_COLUMNS)
            .toString();

    /**
     * コンテクストキャッチングステータスマスターカラムの並び.
     */
    static final String CONTEXT_CATCHING_COLUMNS = new StringBuilder() //
            .append(" ( ") //
            .append("_id integer primary key autoincrement, ") //
            .append(CONTEXT_CONTENT_ID).append(" text not null, ") //
            .append(CONTEXT_PC_ID).append(" text not null, ") //
            .append(CONTEXT_INNER_ID).append(" text not null, ") //
            .append(CONTEXT_CAMPAIGN_ID).append(" text , ") //
            .append(CONTEXT_PROCESSING_TYPE).append(" int not null, ") //
            .append(CONTEXT_KIND).append(" text not null, ") //
            .append(CONTEXT_DESTINATION_URL).append(" text not null, ") //
            .append(CONTEXT_START_DATE).append(" text not null, ") //
            .append(CONTEXT_END_DATE).append(" text not null, ") //
            .append(CONTEXT_CATCH_FLAG).append(" integer default '0', ") //
            .append(CONTEXT_MAX_CATCH).append(" integer, ") //
            .append(CONTEXT_CATCH_COUNT).append(" integer not null default '0', ") //
            .append(CONTEXT_CONDITION).append(" text, ") //
            .append(CONTEXT_PPATH_LIST).append(" text, ") //
            .append(CONTEXT_TRIGGER_TYPE).append(" integer default '0', ") //
            .append(CONTEXT_PDA_ID).append(" text, ") //
            .append(CONTEXT_EXTRACTION_DATE).append(" text not null, ") //
            .append(CONTEXT_POST_ACTION).append(" integer, ") //
            .append(CONTEXT_POST_APP_PKG).append(" text, ") //
            .append(CONTEXT_NG_FLAG).append(" integer not null default '0', ") //
            .append(CONTEXT_UPDATE_CLASS).append(" text not null, ") //
            .append(CONTEXT_CREATED).append(" text not null, ") //
            .append(CONTEXT_MODIFIED).append(" text not null ")
            .append(" ); ")
            .toString();
    
    /** コンテクストキャッチングステータステーブル作成用SQL文. */
    private static final String CREATE_CONTEXT_CATCHING_STATUS = new StringBuilder()
            .append("create table ")
            .append("context_catching_status").append(CONTEXT_CATCHING_COLUMNS)
            .toString();

    /**
     * Index Name.
     */
    private static final String INDEX_CONTENT_STATUS = "content_status_index1";

    /** コンテントインデックス用SQL文. */
    // コンテントID、PC_ID、NG_FLAGカラムにインデックス作成
    private static final String CONTENT_STATUS_INDEX_CREATE_SQL = new StringBuilder()
	        .append("create index '")
	        .append(INDEX_CONTENT_STATUS)
	        .append(	"' ON ")
	        .append("content_status")
	        .append(" (")
	        .append(CONTENT_ID)
	        .append(",")
	        .append(PC_ID)
	        .append(",")
	        .append(NG_FLAG)
	        .append(");")
	        .toString();

    /**
     * DB Version.
     */
    private static final int DB_VERSION = 4;

    /**
     * File Name.
     */
    private static final String DB_FILE_NAME = "/ppsdk/db/content.ppdb";

    /**
     * インスタンス化.
     */
    private static ContentDbHelper instance;

    /**
     * このアプリケーションで唯一のContentDbHelperを取得する.
     * 
     * @param context Context
     * @return SingletonなContentDbHelper
     */
    public static synchronized ContentDbHelper getInstance(final Context context) {
        // SingletonなDb Helperを生成/取得する
        if (null == instance) {
            // Only the context from the first call after start, or after release, is used; later
            // arguments are ignored while the instance exists.
            instance = new ContentDbHelper(context);
        }
        return instance;
    }

    /**
     * 保持しているSQLiteのリリース.
     */
    public synchronized static void release() {
        // close shuts the database the helper opened, and clearing the field makes the next
        // getInstance build a new helper on the same file.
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
    private ContentDbHelper(final Context context) {
        // The full path under getFilesDir puts the file in ppsdk/db. No database is opened here,
        // so the folder prepared below exists before getWritableDatabase or getReadableDatabase
        // first opens it.
        super(context, context.getFilesDir() + DB_FILE_NAME, null, DB_VERSION);
        File file = new File(context.getFilesDir() + DB_FILE_NAME);
        File parent = file.getParentFile();
        // A missing folder is created with its parents. A plain file sitting where the folder
        // belongs is deleted first so that mkdirs can create the folder.
        if (!parent.exists()) {
            parent.mkdirs();
        } else if (parent.isFile()) {
            parent.delete();
            parent.mkdirs();
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        // Tables come first and the index last, because the create index statement names
        // content_status and fails if that table does not exist yet. SQLiteOpenHelper runs
        // onCreate in a transaction, so a failure rolls the whole schema back.
        database.execSQL(CREATE_CONTENT_STATUS);
        database.execSQL(CREATE_CONTEXT_CATCHING_STATUS);
        database.execSQL(CONTENT_STATUS_INDEX_CREATE_SQL);
    }

    /**
     * DBのアップグレード.
     * @param db SQLiteDatabase
     * @param oldVersion 前回バージョン
     * @param newVersion 今回バージョン
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only with oldVersion below newVersion, so this check
        // holds on every call it makes.
        if( oldVersion < newVersion ){ // バージョンチェック
            // Version 4 未満からの更新時にカラムを追加
            if (oldVersion < 4 && newVersion >= 4) {
                // The three arrays are read by index, so entry i of each describes one column.
                // They must keep the same length, or addColumns adds nothing.
                String[] columnNames = {
                        "_push_setting",
                        "_client_parameter",
                        "_type"
                };
                String[] columnTypes = {
                        "INTEGER",
                        "TEXT",
                        "TEXT",
                };
                // A null entry means no DEFAULT clause, so existing rows get null in
                // _client_parameter.
                String[] defaultValues = {
                        "0",
                        null,
                        "1"
                };
                // This call runs three statements in turn. ALTER TABLE content_status ADD COLUMN
                // _push_setting INTEGER DEFAULT 0, then _client_parameter TEXT, then _type TEXT
                // DEFAULT 1. Existing rows take each default, or null where none is given.
                addColumns(db, "content_status", columnNames, columnTypes, defaultValues);
            }
        }
    }

    /**
     * カラムの追加.
     * 
     * @param database SQLDB
     * @param tableName テーブル名
     * @param newColumns 新規名
     * @param columnTypes カラムのタイプ
     * @param defaultValues デフォルトの値
     */
    private static void addColumns(SQLiteDatabase database,
                                   String tableName,
                                   String [] newColumns,
                                   String [] columnTypes,
                                   String [] defaultValues) {
        // パラメータの状態を確認
        if (tableName == null || newColumns == null || columnTypes == null || defaultValues == null) {
            // Any null argument returns at once, leaving the table unchanged and raising no error.
            return;
        } else if (newColumns.length != columnTypes.length || newColumns.length != defaultValues.length) {
            // Differing lengths also return before any statement runs, so no column is added at
            // all.
            return;
        }

        // Each column gets its own ALTER TABLE statement, because SQLite's ADD COLUMN adds only
        // one column per statement.
        for (int i = 0, length = newColumns.length; i < length; i++) {
            StringBuilder builder = new StringBuilder();

            builder.append("ALTER TABLE " + tableName + " ADD COLUMN");
            builder.append(" " + newColumns[i] + " " + columnTypes[i]);

            // The default is placed into the SQL exactly as given, without quotes: "0" becomes
            // DEFAULT 0. A text default must therefore carry its own quotes in the array.
            if (defaultValues[i] != null) {
                builder.append(" DEFAULT " + defaultValues[i]);
            }
            builder.append("; ");

            // A failing statement, such as one for a column that already exists, is logged and
            // skipped, so the remaining columns are still tried. The upgrade then completes and
            // the version is raised even if some column was not added.
            try {
                database.execSQL(builder.toString());
            }
            catch (Exception e) {
                Log.e("PPPushDataBaseHelper", e);
            }
        }
    }
}
