package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table helpers for the plugins.
 */
public final class DBUtil {

	/** One column's value for {@link DBUtil#insert}. */
	public static class ContentValue<T> {
		final String column;
		final T value;

		public ContentValue(String column, T value) {
			this.column = column;
			this.value = value;
		}
	}

	private DBUtil() {
	}

	/** Drops the table if it exists and creates it again, empty, with the given column list. */
	public static void recreate(SQLiteDatabase database, String table, String schema) {
		database.execSQL("DROP TABLE IF EXISTS " + table);
		database.execSQL("CREATE TABLE " + table + " " + schema);
	}

	/** Inserts one row; returns its rowid, or -1 on failure. */
	public static long insert(SQLiteDatabase database, String table, ContentValue[] values) {
		ContentValues row = new ContentValues();
		for (ContentValue value : values) {
			Object v = value.value;
			if (v == null) {
				row.putNull(value.column);
			} else if (v instanceof Integer) {
				row.put(value.column, (Integer) v);
			} else if (v instanceof Long) {
				row.put(value.column, (Long) v);
			} else if (v instanceof Short) {
				row.put(value.column, (Short) v);
			} else if (v instanceof Double) {
				row.put(value.column, (Double) v);
			} else if (v instanceof Float) {
				row.put(value.column, (Float) v);
			} else {
				row.put(value.column, v.toString());
			}
		}
		return database.insert(table, null, row);
	}
}
