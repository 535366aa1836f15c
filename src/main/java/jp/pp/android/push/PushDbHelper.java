/*
 * Opens the push SQLite database through one shared helper and creates its two tables the first
 * time the file is opened. getInstance builds the helper lazily from the application context, so a
 * caller's activity context is never held. release closes the helper and clears the field, so the
 * next getInstance opens a new one. Both methods are synchronized on the class, so two threads
 * cannot build two helpers.
 */
package jp.pp.android.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push database: the pink_configuration table (one row, PinkConfigTable) and the push history
 * (one row per content shown, PastActionFilter).
 */
public final class PushDbHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "pppush.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time an existing database is
     * opened.
     */
    static final int DB_VERSION = 1;

    static final String HISTORY_TABLE = "push_history";

    private static PushDbHelper instance;

    public static synchronized PushDbHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new PushDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    private PushDbHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. In push_history, _content_id is
        // UNIQUE, so inserting the same content a second time fails and a content shown again has
        // to be updated. The display, click and action counts start at 0 when an insert leaves
        // them out.
        db.execSQL("CREATE TABLE pink_configuration ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_notice_max_count INTEGER, _notice_count INTEGER, _icon_resource_id INTEGER, "
                + "_show_flag INTEGER, _push_flag INTEGER, _stop_flag INTEGER, "
                + "_push_interval_time INTEGER, _last_push_time TEXT, _push_limit INTEGER, "
                + "_ng_start_time TEXT, _ng_end_time TEXT, _config_update_time TEXT, "
                + "_count_reset_time TEXT, _updated TEXT)");
        // _id is the notification id of the content's notification.
        db.execSQL("CREATE TABLE " + HISTORY_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_content_id TEXT UNIQUE NOT NULL, _title TEXT, _detail TEXT, "
                + "_push_setting INTEGER, _notice_date TEXT, _link TEXT, "
                + "_display_count INTEGER DEFAULT 0, _click_count INTEGER DEFAULT 0, "
                + "_action_count INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
