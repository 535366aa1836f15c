/*
 * Reads and deletes rows of the feedback table in the database reached through FeedbackDbHelper.
 * Each method catches and logs its own exceptions, so on failure callers get an empty or partial
 * map, or a delete that did nothing, instead of an error.
 */
package jp.pp.android.tccm.content2;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

import jp.pp.android.tccm.content.db.FeedbackDbHelper;
import jp.pp.android.tccm.logging.Log;

/**
 * コンテントのフィードバック (feedback.ppdb).
 */
public final class ContentFeedbackStore {

    private ContentFeedbackStore() {
    }

    /** フィードバック (コンテントID → 値). */
    public static HashMap<String, String> getFeedbackMap(final Context context) {
        final HashMap<String, String> map = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = FeedbackDbHelper.getInstance(context).getReadableDatabase()
                    .rawQuery("select _content_id, _value from feedback where _ng_flag = 0", null);
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            // A failure mid-read keeps the entries already added, so the returned map can be
            // partial.
            Log.e("ContentFeedbackStore#getFeedbackMap", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /** 送ったフィードバックを1件消す. */
    public static void deleteFeedback(final Context context, final String contentId) {
        try {
            FeedbackDbHelper.getInstance(context).getWritableDatabase()
                    .delete("feedback", "_content_id = ?", new String[] {contentId});
        } catch (Exception e) {
            Log.e("ContentFeedbackStore#deleteFeedback", e);
        }
    }

    /** date より前に作られたフィードバックを消す. */
    public static void deleteFeedbackBefore(final Context context, final String date) {
        try {
            FeedbackDbHelper.getInstance(context).getWritableDatabase()
                    .delete("feedback", "_created < ?", new String[] {date});
        } catch (Exception e) {
            Log.e("ContentFeedbackStore#deleteFeedbackBefore", e);
        }
    }
}
