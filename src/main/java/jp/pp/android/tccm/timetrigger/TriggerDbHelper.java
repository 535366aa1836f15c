/*
 * Opens the time-trigger SQLite database at a fixed path under the app's files directory and
 * creates both of its tables on first open. Trigger definitions go in time_triggers, and their
 * computed change times go in time_trigger_times.
 */
package jp.pp.android.tccm.timetrigger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 時刻トリガーDB (files/ppsdk/db/time_trigger.ppdb). TimeTriggerDao が呼び出し毎に開いて閉じる.
 */
public final class TriggerDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    private static final String DB_FILE_NAME = "/ppsdk/db/time_trigger.ppdb";

    private static final String CREATE_TIME_TRIGGERS = "create table time_triggers ("
            + "time_trigger_id integer primary key autoincrement, "
            + "context_trigger_id text, "
            + "type integer, "
            + "catch_start_datetime text, "
            + "catch_end_datetime text, "
            + "spare_param text, "
            + "time_spans text, "
            + "io integer);";

    /**
     * The unique pair allows at most one row per trigger per time; start_flag marks whether that
     * time is an on or an off change.
     */
    private static final String CREATE_TIME_TRIGGER_TIMES = "create table time_trigger_times ("
            + "time_trigger_id integer, "
            + "start_flag integer, "
            + "time text, "
            + "unique(time_trigger_id, time));";

    public TriggerDbHelper(final Context context) {
        // Passing an absolute path as the database name makes SQLiteOpenHelper open that file
        // instead of one in the default databases directory.
        super(context, context.getFilesDir() + DB_FILE_NAME, null, DB_VERSION);
        // The parent directory is created here because opening the database fails if the directory
        // does not exist yet.
        final File parent = new File(context.getFilesDir() + DB_FILE_NAME).getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_TIME_TRIGGERS);
        db.execSQL(CREATE_TIME_TRIGGER_TIMES);
    }

    /**
     * Because this does nothing, raising DB_VERSION would leave the existing tables unchanged.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // nop
    }
}
