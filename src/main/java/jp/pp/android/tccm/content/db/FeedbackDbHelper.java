/*
 * Shared SQLite helper for a feedback database with one table. The table holds an autoincrement
 * id, an optional content id, a required URL, a value and an integer kind. It also holds the
 * _ng_flag, _update_class, _created and _modified columns that the other tables here carry.
 * getInstance builds the helper once; release closes it and clears the slot.
 */
package jp.pp.android.tccm.content.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * ローカルDBヘルパー実装.
 * 
 * フィードバックテーブルを保持する.
 */
public final class FeedbackDbHelper extends SQLiteOpenHelper {

    /** フィードバックテーブル作成用SQL文. */
    private static final String CREATE_FEEDBACK_TABLE = new StringBuilder() //
            .append("create table ") //
            .append("feedback") //
            .append(" ( ") //
            .append("_id integer primary key autoincrement, ") //
            .append("_content_id").append(" text, ") //
            .append("_url").append(" text not null, ") //
            .append("_value").append(" text, ") //
            .append("_kind").append(" integer, ") //
            .append("_ng_flag integer not null default '0', ") //
            .append("_update_class text not null, ") //
            .append("_created text not null, ") //
            .append("_modified text not null ") // 
            .append(" ); ") //
            .toString();

    /**
     * DB Version.
     */
    private static final int DB_VERSION = 1;

    /**
     * File Name.
     */
    private static final String DB_FILE_NAME = "/ppsdk/db/feedback.ppdb";

    /**
     * インスタンス化.
     */
    private static FeedbackDbHelper instance;

    /**
     * Constructor.
     * 
     * @param context Context
     */
    private FeedbackDbHelper(final Context context) {
        // The full path under getFilesDir puts the file in ppsdk/db. Opening is deferred until the
        // first getWritableDatabase or getReadableDatabase call, so the folder prepared below is
        // in place by then.
        super(context, context.getFilesDir() + DB_FILE_NAME, null, DB_VERSION);
        File file = new File(context.getFilesDir() + DB_FILE_NAME);
        File parent = file.getParentFile();
        // A missing folder is made with its parents. A plain file in its place is deleted and
        // replaced by a folder.
        if (!parent.exists()) {
            parent.mkdirs();
        } else if (parent.isFile()) {
            parent.delete();
            parent.mkdirs();
        }
    }

    /**
     * このアプリケーションで唯一のFeedbackDbHelperを取得する.
     * 
     * @param context Context
     * @return SingletonなFeedbackDbHelper
     */
    public static synchronized FeedbackDbHelper getInstance(final Context context) {
        // SingletonなDb Helperを生成/取得する
        if (null == instance) {
            instance = new FeedbackDbHelper(context);
        }
        return instance;
    }

    /**
     * 保持しているSQLiteのリリース.
     */
    public synchronized static void release() {
        if (null != instance) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        // This runs only when the file has no schema yet. Later edits to CREATE_FEEDBACK_TABLE do
        // not reach existing files unless DB_VERSION is raised and onUpgrade changes too.
        database.execSQL(CREATE_FEEDBACK_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // nop
    }

}
