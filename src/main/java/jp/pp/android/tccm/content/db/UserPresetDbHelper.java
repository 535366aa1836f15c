/*
 * Stores key and value pairs in one SQLite table, user_preset, where each text key is the primary
 * key and maps to one text value. Unlike the other helpers here, it has a public constructor and
 * no shared instance, so each new object is a separate helper on the same file.
 */
package jp.pp.android.tccm.content.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * ユーザープリセットを保存する場所
 * key,value形式で保持している
 */
public final class UserPresetDbHelper extends SQLiteOpenHelper {
    /**
     * テーブル名.
     */
    public static final String USER_PRESET_TABLE = "user_preset";

    /**
     * カラム名.
     */
    public static final String USER_PRESET_KEY = "_preset_key";
    /**
     * The value column has no not null, so a key can map to null.
     */
    public static final String USER_PRESET_VALUE = "_preset_value";

    /**
     * ユーザープリセットテーブル作成用SQL文.
     */
    private static final String CREATE_TABLE_CDM_SQL = new StringBuilder()
            .append("CREATE TABLE ")
            .append(USER_PRESET_TABLE)
            .append(" ( ")
            .append(USER_PRESET_KEY)
            .append(" text primary key , ")
            .append(USER_PRESET_VALUE)
            .append(" text  ")
            .append("); ")
            .toString();

    /**
     * File Name.
     */
    private static final String DB_FILE_NAME = "/ppsdk/db/user_preset.ppdb";

    /**
     * Constructor.
     * 
     * @param context Context
     */
    public UserPresetDbHelper(final Context context) {
        // The full path puts the file in ppsdk/db under getFilesDir. The version is fixed at 1, so
        // onUpgrade is never called for this file until that number changes.
        super(context, context.getFilesDir() + DB_FILE_NAME, null, 1);
        File file = new File(context.getFilesDir() + DB_FILE_NAME);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        } else if (parent.isFile()) {
            parent.delete();
            parent.mkdirs();
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_CDM_SQL);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    }

}
