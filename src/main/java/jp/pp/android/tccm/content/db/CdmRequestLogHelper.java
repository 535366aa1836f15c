/*
 * Keeps one shared SQLite helper for a database that holds two tables. The first table,
 * cdm_request, stores one row per request with a text id, a content count, a status, a response
 * time and a date. The second, request_param, stores pairs of an integer and a text key. Callers
 * get the helper through getInstance, which builds it once and returns the same object until
 * release closes it and clears the slot. The constructor prepares the folder, and onCreate builds
 * both tables only when the file is first opened.
 */
package jp.pp.android.tccm.content.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * CDMのリクエストに関する情報をローカルに保持する.
 */
public final class CdmRequestLogHelper extends SQLiteOpenHelper {

    /**
     * DB Version.
     */
    private static final int DB_VERSION = 1;

    /**
     * File Name.
     */
    private static final String DB_FILE_NAME = "/ppsdk/db/cdm_req_log.ppdb";

    /**
     * Table Name.
     */
    public static final String CDM_REQUEST_TABLE = "cdm_request";

    /**
     * Table Name.
     */
    public static final String REQUEST_PARAM_TABLE = "request_param";

    /**
     * Column name.
     */
    public static final String CDM_REQUEST_ID = "_id";

    /** CDMリクエストID */
    public static final String CDM_REQUEST_CDM_ID = "_cdm_id";

    /** リクエストコンテントID数 */
    public static final String CDM_REQUEST_CONTENT_NUM = "_content_num";

    /** HTTPステータスコード */
    public static final String CDM_REQUEST_STATUS = "_status";

    /** レスポンスタイム */
    public static final String CDM_REQUEST_RESPONSE_TIME = "_response_time";

    /** リクエスト時間 */
    public static final String CDM_REQUEST_DATE = "_date";

    /** リクエストID */
    public static final String REQUEST_PARAM_CDM_REQUEST_ID = "_cdm_request_id";

    /** リクエストパラメータ */
    public static final String REQUEST_PARAM_KEY = "_param_key";

    /**
     * インスタンス化.
     */
    private static CdmRequestLogHelper instance;

    /**
     * Constructor.
     *
     * @param context Context
     */
    private CdmRequestLogHelper(final Context context) {
        // The name passed is a full path under getFilesDir, so the file lives in ppsdk/db there
        // rather than in the default databases folder. SQLiteOpenHelper opens nothing in its
        // constructor, so preparing the folder after this call still happens before the first
        // open.
        super(context, context.getFilesDir() + DB_FILE_NAME, null, DB_VERSION);
        File file = new File(context.getFilesDir() + DB_FILE_NAME);
        File parent = file.getParentFile();
        // A missing folder is made with mkdirs, together with any missing parents. If a plain file
        // sits where the folder should be, it is deleted first so mkdirs can make the folder in
        // its place.
        if (!parent.exists()) {
            parent.mkdirs();
        } else if (parent.isFile()) {
            parent.delete();
            parent.mkdirs();
        }
    }

    /**
     * このアプリケーションで唯一のCdmRequestLogHelperを取得する.
     *
     * @param context Context
     * @return SingletonなCdmRequestLogHelper
     */
    public static synchronized CdmRequestLogHelper getInstance(
            final Context context) {
        // SingletonなDb Helperを生成/取得する
        if (null == instance) {
            // Only the context passed on the first call after process start, or after release,
            // reaches the constructor; later arguments are ignored while the instance exists.
            instance = new CdmRequestLogHelper(context);
        }
        return instance;
    }

    /**
     * 保持しているSQLiteのリリース.
     */
    public synchronized static void release() {
        // close shuts the database this helper opened, and clearing the field lets the next
        // getInstance build a fresh helper on the same file.
        if (null != instance) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        StringBuilder builder;

        /**
         * ＣＤＭリクエストログテーブル作成.
         */
        builder = new StringBuilder();
        builder.append("create table ");
        builder.append(CDM_REQUEST_TABLE);
        builder.append(" ( ");
        builder.append(CDM_REQUEST_ID);
        // AUTOINCREMENT makes SQLite hand out rising ids and never reuse the id of a deleted row.
        builder.append(" integer primary key autoincrement, ");
        builder.append(CDM_REQUEST_CDM_ID);
        builder.append(" text not null, ");
        builder.append(CDM_REQUEST_CONTENT_NUM);
        builder.append(" integer not null, ");
        builder.append(CDM_REQUEST_STATUS);
        builder.append(" integer not null, ");
        builder.append(CDM_REQUEST_RESPONSE_TIME);
        builder.append(" integer not null, ");
        builder.append(CDM_REQUEST_DATE);
        builder.append(" text not null ");
        builder.append("); ");

        database.execSQL(builder.toString());

        /**
         * リクエストパラメータテーブル作成.
         */
        builder = new StringBuilder();
        builder.append("create table ");
        builder.append(REQUEST_PARAM_TABLE);
        builder.append(" ( ");
        // This is a plain integer column; no foreign key is declared, so the database does not
        // check it against cdm_request._id.
        builder.append(REQUEST_PARAM_CDM_REQUEST_ID);
        builder.append(" integer not null, ");
        builder.append(REQUEST_PARAM_KEY);
        builder.append(" text not null ");
        builder.append("); ");

        database.execSQL(builder.toString());

    }

    /**
     * Empty, so raising DB_VERSION without adding code here leaves the tables of an existing file
     * as they were.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database,
                          final int oldVersion, final int newVersion) {
    }
}
