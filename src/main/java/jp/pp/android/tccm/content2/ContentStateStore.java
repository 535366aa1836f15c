/*
 * Keeps key-to-date state records in the feedback table of the database from LoggingDbHelper.
 * Every row written is marked with _update_class "state", and every read and delete filters on
 * that mark, so rows of other classes in the same table are left alone. The type argument goes
 * into the _kind column and keeps the two kinds apart on read. All methods log and swallow
 * exceptions.
 */
package jp.pp.android.tccm.content2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import jp.pp.android.tccm.content.db.LoggingDbHelper;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.DateRange;

/**
 * フィードバック待ちのコンテント状態 (キーと日時). 種別0は捕捉記録、1は通知予約.
 * loging.ppdb の feedback テーブルに _update_class "state" で保存する.
 */
public final class ContentStateStore {

    /**
     * The mark that separates this class's rows from other rows in the shared feedback table.
     */
    private static final String CLASS = "state";

    private ContentStateStore() {
    }

    private static SQLiteDatabase db(final Context context) {
        // Opens a writable database even for reads, so reads and writes share one handle type.
        return LoggingDbHelper.getInstance(context).getWritableDatabase();
    }

    /** 状態を1件記録する. */
    public static void putState(final Context context, final int type, final String key, final String value) {
        try {
            final String now = DateRange.now();
            final ContentValues values = new ContentValues();
            // The key goes into both _content_id and _url; reads and deletes look only at
            // _content_id.
            values.put("_content_id", key);
            values.put("_url", key);
            values.put("_value", value);
            values.put("_kind", type);
            values.put("_update_class", CLASS);
            values.put("_created", now);
            values.put("_modified", now);
            // This does not replace an earlier row for the same key; if both rows are kept,
            // getStatesByType returns whichever value it reads last.
            db(context).insert("feedback", null, values);
        } catch (Exception e) {
            Log.e("ContentStateStore#putState", e);
        }
    }

    /** 種別の状態 (キー → 日時). */
    public static HashMap<String, String> getStatesByType(final Context context, final int type) {
        final HashMap<String, String> map = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = db(context).rawQuery("select _content_id, _value from feedback where _update_class = ? and _kind = ?",
                    new String[] {CLASS, String.valueOf(type)});
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            Log.e("ContentStateStore#getStatesByType", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /** キーの状態を消す. */
    public static void deleteState(final Context context, final String key) {
        try {
            // Deletes the key's rows of every type, not only one kind.
            db(context).delete("feedback", "_update_class = ? and _content_id = ?", new String[] {CLASS, key});
        } catch (Exception e) {
            Log.e("ContentStateStore#deleteState", e);
        }
    }

    /** date より前に記録された状態を消す. */
    public static void deleteStatesBefore(final Context context, final String date) {
        try {
            // Covers every type; date is bound as a string, so it must use the same sortable
            // format as DateRange.now() writes into _created.
            db(context).delete("feedback", "_update_class = ? and _created < ?", new String[] {CLASS, date});
        } catch (Exception e) {
            Log.e("ContentStateStore#deleteStatesBefore", e);
        }
    }
}
