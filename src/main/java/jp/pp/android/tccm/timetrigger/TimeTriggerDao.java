/*
 * Runs the SQLite reads and writes for time triggers. Two tables are involved: time_triggers holds
 * one row per registered condition with its io state, and time_trigger_times holds minute-stamped
 * switch points linked by time_trigger_id. Each method opens a TriggerDbHelper and closes it
 * before returning. Errors are swallowed: readers return null and writers return without a signal.
 * Times are "yyyy/MM/dd HH:mm" strings, whose text order matches time order, so string comparisons
 * in SQL are chronological.
 */
package jp.pp.android.tccm.timetrigger;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TimeTriggerDao {

    private static String SQL_INSERT_TRIGGER = " insert into time_triggers(context_trigger_id,type,catch_start_datetime,"
            + "catch_end_datetime,spare_param,time_spans,io) values (?,?,?,?,?,?,?)";
    private static String SQL_SELECT_TRIGGERS = " select time_trigger_id,context_trigger_id,type,catch_start_datetime,"
            + "catch_end_datetime,spare_param,time_spans,io from time_triggers";
    /**
     * updateIo and deleteTriggers fill %s with one ? per id, so three ids give "?,?,?".
     */
    private static String SQL_UPDATE_IO = " update time_triggers set io= ?  where context_trigger_id in (%s)";
    private static String SQL_DELETE_TRIGGERS = " delete from time_triggers where context_trigger_id in (%s)";
    /**
     * insert or replace overwrites a row that collides on a unique key, if the table has one,
     * instead of failing.
     */
    private static String SQL_INSERT_TIME = " insert or replace into time_trigger_times(time_trigger_id,start_flag,time) values (?,?,?)";
    /**
     * The inner query keeps time rows at or before ? and groups them by trigger. The left join
     * keeps triggers that have no such rows, but their start_flag is NULL and io <> NULL is not
     * true, so they drop out. SQLite does not fix which row a bare group yields, so
     * SQL_DELETE_SUPERSEDED runs first.
     */
    private static String SQL_SELECT_CHANGED = " select context_trigger_id,start_flag from time_triggers left join (select distinct "
            + "time_trigger_id,time,start_flag from  (select * from time_trigger_times order by time asc, time_trigger_id asc) "
            + "where time <= ? group by time_trigger_id) using (time_trigger_id ) "
            + " where io <> start_flag";
    /**
     * Deletes each time row at or before the given time that a later row of the same trigger, also at or before it,
     * supersedes; SQL_SELECT_CHANGED then has one row per trigger to pick.
     */
    private static String SQL_DELETE_SUPERSEDED = " delete from time_trigger_times where exists (select 1 "
            + "from time_trigger_times later where later.time_trigger_id = time_trigger_times.time_trigger_id "
            + "and later.time > time_trigger_times.time and later.time <= ?)";

    /**
     * 時刻トリガーテーブルから時刻トリガーレコードを読み込みます.
     *
     */
    public static List<TimeEngine.TriggerRecord> loadTriggers(final Context ctx) {
        // A null context or any query error gives null, while an empty table gives an empty list.
        if (ctx == null) {
            return null;
        }
        TriggerDbHelper dbHelper = new TriggerDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        List<TimeEngine.TriggerRecord> triggerList = null;
        try {
            cursor = db.rawQuery(SQL_SELECT_TRIGGERS, null);
            triggerList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    TimeEngine.TriggerRecord record = new TimeEngine.TriggerRecord();
                    record.id = cursor.getLong(cursor.getColumnIndex("time_trigger_id"));
                    record.triggerId = cursor.getString(cursor.getColumnIndex("context_trigger_id"));
                    // type and io are read as long and narrowed to int.
                    record.type = (int) cursor.getLong(cursor.getColumnIndex("type"));
                    record.catchStartDatetime = cursor.getString(cursor.getColumnIndex("catch_start_datetime"));
                    record.catchEndDatetime = cursor.getString(cursor.getColumnIndex("catch_end_datetime"));
                    record.spareParam = cursor.getString(cursor.getColumnIndex("spare_param"));
                    record.timeSpans = cursor.getString(cursor.getColumnIndex("time_spans"));
                    record.io = (int) cursor.getLong(cursor.getColumnIndex("io"));
                    triggerList.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            triggerList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return triggerList;
    }

    /**
     * 保存してある時刻データを削除します.
     *
     */
    public static void deleteTimesBefore(final Context ctx, final String time) {
        TriggerDbHelper dbHelper = new TriggerDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // The comparison is strict, so rows exactly at time are kept.
            db.execSQL("delete from time_trigger_times where time < ? ", new String[] {time});
        } catch (Exception ex) {
            return;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * コンテキストトリガーの時刻トリガー条件を時刻トリガーテーブルに保存する.
     *
     */
    public static void insertTriggers(final Context ctx, final List<TimeEngine.TriggerRecord> triggerList) {
        if (ctx == null || triggerList == null || triggerList.size() == 0) {
            return;
        }
        TriggerDbHelper dbHelper = new TriggerDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement stm = null;
        try {
            // All inserts share one transaction. If any bind or insert throws (bindString rejects
            // null, so a null triggerId, catch datetime or timeSpans does),
            // setTransactionSuccessful is skipped and endTransaction rolls back every row. Records
            // handled earlier still keep the ids set on them.
            stm = db.compileStatement(SQL_INSERT_TRIGGER);
            db.beginTransaction();
            try {
                for (TimeEngine.TriggerRecord rec : triggerList) {
                    stm.bindString(1, rec.triggerId);
                    stm.bindLong(2, rec.type);
                    stm.bindString(3, rec.catchStartDatetime);
                    stm.bindString(4, rec.catchEndDatetime);
                    // Only spareParam may be null; a null value is replaced before binding.
                    stm.bindString(5, rec.spareParam == null ? "" : rec.spareParam);
                    stm.bindString(6, rec.timeSpans);
                    stm.bindLong(7, rec.io);
                    // executeInsert returns the new time_trigger_id, which TimeEngine needs before
                    // it builds calendar entries.
                    rec.id = stm.executeInsert();
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            return;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (stm != null) {
                stm.close();
            }
        }
    }

    /**
     * トリガーIDリストのIOを更新する.
     *
     */
    public static void updateIo(final Context ctx, final boolean isOn, final List<String> retList) {
        if (ctx == null || retList == null || retList.size() == 0) {
            return;
        }
        String[] marks = new String[retList.size()];
        Arrays.fill(marks, "?");
        final String params = TextUtils.join(",", marks);
        final List<Object> arrLst = new ArrayList<>(retList);
        // The io value is placed first because it binds the ? in "set io= ?" ahead of the id
        // placeholders. For example, isOn with ids a and b gives vals [1, a, b].
        arrLst.add(0, Long.valueOf(isOn ? 1L : 0L));
        Object[] vals = arrLst.toArray(new Object[arrLst.size()]);

        TriggerDbHelper dbHelper = new TriggerDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL(String.format(SQL_UPDATE_IO, params), vals);
        } catch (Exception ex) {
            return;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * 指定されたカレンダー日時より後で一番直近の時刻を返します.
     *
     */
    public static String findNextTime(final Context ctx, final String cDate) {
        String recentDate = null;
        TriggerDbHelper dbHelper = new TriggerDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Returns the earliest stored time strictly after cDate, or null when none exists or
            // the query fails.
            cursor = db.rawQuery("select time from time_trigger_times where time > ? order by time asc limit 1",
                    new String[] {cDate});
            if (cursor.moveToFirst()) {
                recentDate = cursor.getString(cursor.getColumnIndex("time"));
            }
        } catch (Exception ex) {
            recentDate = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return recentDate;
    }

    /**
     * トリガー条件削除を行う.
     *
     */
    public static void deleteTriggers(final Context ctx, final List<String> deleteList) {
        if (ctx == null || deleteList == null || deleteList.size() == 0) {
            return;
        }
        String[] marks = new String[deleteList.size()];
        Arrays.fill(marks, "?");
        final String params = TextUtils.join(",", marks);
        String[] vals = deleteList.toArray(new String[deleteList.size()]);

        TriggerDbHelper dbHelper = new TriggerDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // This statement touches only time_triggers.
            db.execSQL(String.format(SQL_DELETE_TRIGGERS, params), vals);
        } catch (Exception ex) {
            return;
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * 在席無しから在席、又は在席から在席無しに変化すべきレコードを時刻トリガーテーブルから取り出すます.
     *
     */
    public static List<TimeEngine.TriggerRecord> loadChangedTriggers(final Context ctx, final String cDate) {
        TriggerDbHelper dbHelper = new TriggerDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        List<TimeEngine.TriggerRecord> triggerList = null;
        try {
            // The delete is permanent and runs before the select on the same connection, leaving
            // each trigger only its latest row at or before cDate plus later rows. Example: with
            // rows at 09:00 (flag 1) and 12:00 (flag 0), cDate 12:30 and io 1, the 09:00 row is
            // deleted. The select then sees flag 0 against io 1, and the trigger is returned with
            // io 0. Any error returns null.
            db.execSQL(SQL_DELETE_SUPERSEDED, new String[] {cDate});
            cursor = db.rawQuery(SQL_SELECT_CHANGED, new String[] {cDate});
            triggerList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    TimeEngine.TriggerRecord record = new TimeEngine.TriggerRecord();
                    record.triggerId = cursor.getString(cursor.getColumnIndex("context_trigger_id"));
                    // io carries start_flag, the state to switch to, not the stored io.
                    record.io = (int) cursor.getLong(cursor.getColumnIndex("start_flag"));
                    triggerList.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            triggerList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return triggerList;
    }

    /**
     * 時刻トリガーテーブルに作成したカレンダーをセーブする.
     *
     */
    public static void insertCalendarEntries(final Context ctx, final List<TimeEngine.CalendarEntry> calEntries) {
        TriggerDbHelper dbHelper = new TriggerDbHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement stm = db.compileStatement(SQL_INSERT_TIME);
        try {
            // All entries share one transaction, so a failing insert rolls back the whole batch.
            db.beginTransaction();
            try {
                for (TimeEngine.CalendarEntry entry : calEntries) {
                    stm.bindLong(1, entry.triggerId);
                    stm.bindLong(2, entry.state);
                    stm.bindString(3, entry.time);
                    stm.executeInsert();
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
            if (stm != null) {
                stm.close();
            }
        }


    }

}
