package jp.pp.android.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The push history: one record per content shown, with its notification id, texts, last notice
 * date and display, click and action counts. Content filters ask it whether the user's past
 * actions on given contents reach the counts they require.
 */
public final class PastActionFilter {

    private static final String[] COLUMNS = {
        "_id", "_content_id", "_title", "_detail", "_push_setting", "_notice_date", "_link",
        "_display_count", "_click_count", "_action_count"
    };

    private PastActionFilter() {
    }

    private static SQLiteDatabase db(final Context context) {
        return PushDbHelper.getInstance(context).getWritableDatabase();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH).format(new Date());
    }

    private static PastActionRecord read(final Cursor c) {
        final PastActionRecord record = new PastActionRecord();
        record.notificationId = c.getInt(0);
        record.contentId = c.getString(1);
        record.title = c.getString(2);
        record.detail = c.getString(3);
        record.pushSetting = c.getInt(4);
        record.noticeDate = c.getString(5);
        record.link = c.getString(6);
        record.displayCount = c.getInt(7);
        record.clickCount = c.getInt(8);
        record.actionCount = c.getInt(9);
        return record;
    }

    /**
     * The record of a content, or null when it was never shown.
     */
    public static PastActionRecord findRecord(final Context context, final String contentId) {
        final Cursor c = db(context).query(PushDbHelper.HISTORY_TABLE, COLUMNS, "_content_id = ?",
                new String[] {contentId}, null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Stores a content shown for the first time, noticed now and displayed once. Returns the row
     * id, which is its notification id, or -1.
     */
    public static long insertRecord(final Context context, final PastActionRecord record) {
        final ContentValues values = new ContentValues();
        values.put("_content_id", record.contentId);
        values.put("_title", record.title);
        values.put("_detail", record.detail);
        values.put("_push_setting", record.pushSetting);
        values.put("_notice_date", now());
        values.put("_link", record.link);
        values.put("_display_count", 1);
        return db(context).insert(PushDbHelper.HISTORY_TABLE, null, values);
    }

    /**
     * Stores the texts of a content shown again (a record read by findRecord), noticed now and
     * displayed once more.
     */
    public static int updateRecord(final Context context, final PastActionRecord record) {
        final ContentValues values = new ContentValues();
        values.put("_title", record.title);
        values.put("_detail", record.detail);
        values.put("_notice_date", now());
        values.put("_display_count", record.displayCount + 1);
        return db(context).update(PushDbHelper.HISTORY_TABLE, values, "_content_id = ?",
                new String[] {record.contentId});
    }

    public static void updateDisplayCount(final Context context, final String contentId, final int displayCount) {
        final ContentValues values = new ContentValues();
        values.put("_display_count", displayCount);
        db(context).update(PushDbHelper.HISTORY_TABLE, values, "_content_id = ?", new String[] {contentId});
    }

    /**
     * A click on the content: counts it and keeps the URL it opened.
     */
    public static void record(final Context context, final String contentId, final String url) {
        db(context).execSQL("UPDATE " + PushDbHelper.HISTORY_TABLE
                + " SET _click_count = _click_count + 1, _link = ? WHERE _content_id = ?",
                new Object[] {url, contentId});
    }

    /**
     * All records, or with pushOnly only those shown as notifications (push setting 0 or 1).
     */
    public static List<PastActionRecord> getRecords(final Context context, final boolean pushOnly) {
        final Cursor c = db(context).query(PushDbHelper.HISTORY_TABLE, COLUMNS,
                pushOnly ? "_push_setting IN (0, 1)" : null, null, null, null, "_notice_date DESC");
        final ArrayList<PastActionRecord> records = new ArrayList<PastActionRecord>();
        try {
            while (c.moveToNext()) {
                records.add(read(c));
            }
        } finally {
            c.close();
        }
        return records;
    }

    public static ArrayList<PushContent> getPushContents(final Context context, final boolean pushOnly) {
        final ArrayList<PushContent> contents = new ArrayList<PushContent>();
        for (PastActionRecord record : getRecords(context, pushOnly)) {
            final PushContent content = new PushContent();
            content.type = record.pushSetting;
            content.title = record.title;
            content.body = record.detail;
            content.url = record.link;
            content.count = record.displayCount;
            content.message = record.noticeDate;
            content.tag = record.contentId;
            contents.add(content);
        }
        return contents;
    }

    /**
     * True when, for every required record, the user displayed, clicked and acted on that content
     * at least as often as it requires. A content never shown counts as zero each.
     */
    public static boolean isAllowed(final Context context, final List<PastActionRecord> required) {
        for (PastActionRecord need : required) {
            final PastActionRecord past = findRecord(context, need.contentId);
            final int display = past == null ? 0 : past.displayCount;
            final int click = past == null ? 0 : past.clickCount;
            final int action = past == null ? 0 : past.actionCount;
            if (display < need.displayCount || click < need.clickCount || action < need.actionCount) {
                return false;
            }
        }
        return true;
    }
}
