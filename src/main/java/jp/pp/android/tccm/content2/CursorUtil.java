/*
 * Runs a raw SQL query built in a StringBuilder with bind arguments; the caller must close the
 * returned cursor.
 */
package jp.pp.android.tccm.content2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 組み立てたSQLでの検索.
 */
public final class CursorUtil {

    private CursorUtil() {
    }

    public static Cursor query(final SQLiteDatabase db, final StringBuilder sql, final String[] args) {
        return db.rawQuery(sql.toString(), args);
    }
}
