package jp.pp.android.tccm.content2.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * 1つのテーブルを扱うクラスの基底.
 */
public abstract class BaseTable {

    private final SQLiteDatabase database;
    private final String tableName;

    protected BaseTable(final SQLiteDatabase database, final String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }

    public final String getTableName() {
        return tableName;
    }
}
