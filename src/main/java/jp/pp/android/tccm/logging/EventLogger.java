/*
 * Queues SDK events as rows of the logging database's feedback table tagged with the class
 * "event", which every query here filters on. log stores one event, flush writes the queued rows
 * to the debug log and deletes them, and the daily and weekly reports count recent queued rows and
 * store that count as another event. Because reports are themselves event rows, later reports
 * count them and flush removes them with the rest.
 */
package jp.pp.android.tccm.logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import jp.pp.android.tccm.content.db.LoggingDbHelper;
import jp.pp.android.tccm.util.DateRange;

/**
 * SDKのイベントログ. イベントは loging.ppdb の feedback テーブルに _update_class "event" で溜め、
 * flush で書き出して消す. 日報・週報はその期間のイベント数を1件のイベントとして記録する.
 */
public final class EventLogger {

    private static final String CLASS = "event";

    private EventLogger() {
    }

    private static SQLiteDatabase db(final Context context) {
        return LoggingDbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * イベントを1件記録する.
     *
     * @param event 種別 (BOOT, CLICK, DISP, TRIGGER, IMP ...)
     * @param contentId コンテントID (無ければnull)
     * @param id1 関係するID (アプリ、pc_id、URLなど)
     * @param id2 関係するID
     * @param extra 未使用
     * @param count 回数
     * @return 記録できればtrue
     */
    public static boolean log(final String event, final String contentId, final String id1, final String id2,
            final Context context, final Object extra, final int count) {
        if (context == null || event == null) {
            return false;
        }
        try {
            final String now = DateRange.now();
            final ContentValues values = new ContentValues();
            values.put("_content_id", contentId);
            // Columns are reused: _url holds the event name, _value the two ids joined by a comma
            // with null as empty, and _kind the count. For id1 "app" and id2 null, _value is
            // "app,".
            values.put("_url", event);
            values.put("_value", (id1 == null ? "" : id1) + "," + (id2 == null ? "" : id2));
            values.put("_kind", count);
            values.put("_update_class", CLASS);
            values.put("_created", now);
            values.put("_modified", now);
            // insert returns -1 on failure, which becomes false; extra is never stored.
            return db(context).insert("feedback", null, values) != -1;
        } catch (Exception e) {
            Log.e("EventLogger#log", e);
            return false;
        }
    }

    /** log と同じ. */
    public static boolean logEvent(final String event, final String contentId, final String id1, final String id2,
            final Context context, final Object extra, final int count) {
        return log(event, contentId, id1, id2, context, extra, count);
    }

    /** プラグインの追跡ログ. */
    public static boolean log(final String trackData, final String payload, final Context context) {
        // Tracking data goes in as a TRACK event with the track data as the first id, the payload
        // as the second and a count of 0.
        return log("TRACK", null, trackData, payload, context, null, 0);
    }

    /**
     * 溜まったイベントを書き出して消す.
     */
    public static void flush(final Context context) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = db(context);
            cursor = db.rawQuery("select _id, _url, _content_id, _value, _kind, _created from feedback"
                    + " where _update_class = ? order by _id", new String[] {CLASS});
            // lastId ends as the highest id read, since rows come in id order; with no rows it
            // stays -1.
            long lastId = -1;
            while (cursor.moveToNext()) {
                lastId = cursor.getLong(0);
                Log.d("event " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3)
                        + " " + cursor.getInt(4) + " " + cursor.getString(5));
            }
            // Deleting up to lastId rather than by class alone keeps events inserted between the
            // read and the delete for the next flush.
            db.delete("feedback", "_update_class = ? and _id <= ?", new String[] {CLASS, String.valueOf(lastId)});
        } catch (Exception e) {
            Log.e("EventLogger#flush", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** 過去1日のイベント数を DAILY_REPORT として記録する. */
    public static void logDailyReport(final Context context) {
        report(context, "DAILY_REPORT", 1);
    }

    /** 過去7日のイベント数を WEEKLY_REPORT として記録する. */
    public static void logWeeklyReport(final Context context) {
        report(context, "WEEKLY_REPORT", 7);
    }

    private static void report(final Context context, final String name, final int days) {
        try {
            // Counts event rows whose _created is at or after the date string
            // DateRange.getDateString(days) returns; the count is cast to int and logged with no
            // content or ids.
            final long count = DatabaseUtils.queryNumEntries(db(context), "feedback",
                    "_update_class = ? and _created >= ?", new String[] {CLASS, DateRange.getDateString(days)});
            log(name, null, null, null, context, null, (int) count);
        } catch (Exception e) {
            Log.e("EventLogger#" + name, e);
        }
    }
}
