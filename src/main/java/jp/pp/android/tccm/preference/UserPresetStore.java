/*
 * Stores user preset strings by key in the user preset database. Each call creates its own
 * UserPresetDbHelper and closes it in finally, so no connection outlives the call.
 */
package jp.pp.android.tccm.preference;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.pp.android.tccm.content.db.UserPresetDbHelper;
import jp.pp.android.tccm.logging.Log;

/**
 * 利用者のプリセット値 (user_preset.ppdb).
 */
public final class UserPresetStore {

    private UserPresetStore() {
    }

    /** 保存されている値 (無ければnull). */
    public static String get(final Context context, final String key) {
        final UserPresetDbHelper helper = new UserPresetDbHelper(context);
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().rawQuery(
                    "select " + UserPresetDbHelper.USER_PRESET_VALUE + " from " + UserPresetDbHelper.USER_PRESET_TABLE
                            + " where " + UserPresetDbHelper.USER_PRESET_KEY + " = ?", new String[] {key});
            // Only the first matching row is read; no row or any failure gives null, so callers
            // cannot tell a missing key from an error.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            Log.e("UserPresetStore#get", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
    }

    /** 値を保存する (同じキーは上書き). */
    public static void put(final Context context, final String key, final String value) {
        final UserPresetDbHelper helper = new UserPresetDbHelper(context);
        try {
            final ContentValues values = new ContentValues();
            values.put(UserPresetDbHelper.USER_PRESET_KEY, key);
            values.put(UserPresetDbHelper.USER_PRESET_VALUE, value);
            // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted
            // before the new row goes in, so the insert replaces the old value instead of failing;
            // other failures are only logged.
            helper.getWritableDatabase().insertWithOnConflict(UserPresetDbHelper.USER_PRESET_TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e("UserPresetStore#put", e);
        } finally {
            helper.close();
        }
    }
}
