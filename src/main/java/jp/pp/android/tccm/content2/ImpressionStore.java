/*
 * Counts how often each content has been shown, per content and app, in the content_impression
 * table of the impression database. getImpressionCount reads the stored count, saveImpression
 * creates a row starting at 1, and updateImpression stores one more than the count it is given, so
 * it expects the value getImpressionCount returned. getImpressionData totals the counts across
 * apps for the impression log and looks up each content's destination URL in the separate content
 * database.
 */
package jp.pp.android.tccm.content2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.pp.android.tccm.content.db.ContentDbHelper;
import jp.pp.android.tccm.content.db.ContentImpressionDbHelper;
import jp.pp.android.tccm.logging.Log;

/**
 * コンテントの表示(インプレッション)回数 (content_imp.ppdb).
 */
public final class ImpressionStore {

    /** IMPログの種別. */
    private static final String IMP_TYPE = "imp";

    private ImpressionStore() {
    }

    private static SQLiteDatabase db(final Context context) {
        return ContentImpressionDbHelper.getInstance(context).getWritableDatabase();
    }

    /** 表示回数 (記録が無ければ0). */
    public static int getImpressionCount(final String contentId, final Context context, final String packageName) {
        Cursor cursor = null;
        try {
            cursor = db(context).rawQuery("select _impression from content_impression where _content_id = ? and _app_id = ?",
                    new String[] {contentId, packageName});
            // Only the first matching row is read; no row or any failure gives 0, so a missing
            // record and an error look alike.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Log.e("ImpressionStore#getImpressionCount", e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** 初回の表示を記録する (回数1). */
    public static void saveImpression(final String contentId, final String pcId, final Context context,
            final String packageName) {
        try {
            final ContentValues values = new ContentValues();
            values.put("_content_id", contentId);
            values.put("_pc_id", pcId);
            // A new row starts at 1 and is inserted without checking for an existing row for the
            // same content and app.
            values.put("_impression", 1);
            values.put("_app_id", packageName);
            db(context).insert("content_impression", null, values);
        } catch (Exception e) {
            Log.e("ImpressionStore#saveImpression", e);
        }
    }

    /** これまでの回数 count に1回足して記録する. */
    public static void updateImpression(final String contentId, final Context context, final int count,
            final String packageName) {
        try {
            final ContentValues values = new ContentValues();
            // The new value is count + 1, computed here rather than in SQL, so count must be the
            // current stored value: passing 4 stores 5.
            values.put("_impression", count + 1);
            db(context).update("content_impression", values, "_content_id = ? and _app_id = ?",
                    new String[] {contentId, packageName});
        } catch (Exception e) {
            Log.e("ImpressionStore#updateImpression", e);
        }
    }

    /**
     * IMPログ用のデータ: [コンテントIDの列, 回数(Integer)の列, 種別, コンテントの遷移URLの列].
     */
    public static ArrayList<Object> getImpressionData(final Context context) {
        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<Integer> counts = new ArrayList<Integer>();
        final ArrayList<String> urls = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Grouping by content id alone adds up the rows of every app: rows of 2 and 3 for one
            // content give one entry of 5.
            cursor = db(context).rawQuery("select _content_id, sum(_impression) from content_impression"
                    + " group by _content_id", null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
                counts.add(cursor.getInt(1));
                // The three lists are filled in step, so index i in each refers to the same
                // content.
                urls.add(destinationUrl(context, cursor.getString(0)));
            }
        } catch (Exception e) {
            // A failure part way through still returns the lists built so far.
            Log.e("ImpressionStore#getImpressionData", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        final ArrayList<Object> data = new ArrayList<Object>();
        data.add(ids);
        data.add(counts);
        data.add(IMP_TYPE);
        data.add(urls);
        return data;
    }

    private static String destinationUrl(final Context context, final String contentId) {
        Cursor cursor = null;
        try {
            cursor = ContentDbHelper.getInstance(context).getReadableDatabase().rawQuery(
                    "select _destination_url from content_status where _content_id = ? limit 1", new String[] {contentId});
            // Only the first matching content_status row is used; no row or any error gives an
            // empty string, so the URL list keeps the same length as the ids.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
