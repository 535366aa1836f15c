/*
 * Keeps the database handle that a single-table class works on and hands it to subclasses through
 * getDatabase.
 */
package jp.pp.android.tccm.content2.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * 1つのテーブルを扱うクラスの基底.
 */
public abstract class BaseTable {

    private final SQLiteDatabase database;

    /**
     * @param tableName 扱うテーブルの名前 (各メソッドが自分で使う)
     */
    protected BaseTable(final SQLiteDatabase database, final String tableName) {
        this.database = database;
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }
}
