/*
 * Shared SQLite helper for a single content_impression table with four columns and no key. Each
 * row pairs a content id and a pc id with an integer event value and an app id, and nothing
 * prevents identical rows. getInstance builds the helper once, and release closes it and clears
 * the slot.
 */
package jp.pp.android.tccm.content.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * コンテントのインプレッションを保持するテーブル.
 */
public final class ContentImpressionDbHelper extends SQLiteOpenHelper {
	public static final String TABLE_CONTENT_IMPRESSION = "content_impression";
	
	public static final String COLUMNS_PC_ID = "_pc_id";
	public static final String COLUMNS_CONTENT_ID = "_content_id";
	/**
	 * The constant is named EVENT_TYPE, but the column it names is _impression, so queries must
	 * use this constant or that exact string.
	 */
	public static final String COLUMNS_EVENT_TYPE = "_impression";
	public static final String COLUMNS_IMPRESSION_APP_ID = "_app_id";
	
    /**
     * DB Version.
     */
    private static final int DB_VERSION = 2;

    /**
     * File Name.
     */
    private static final String DB_FILE_NAME = "/ppsdk/db/content_imp.ppdb";

    /**
     * インスタンス化.
     */
    private static ContentImpressionDbHelper instance;
    
    
    /**
     * このアプリケーションで唯一のContentImpressionDbHelperを取得する.
     * 
     * @param context Context
     * @return SingletonなContentImpressionDbHelper
     */
    public static synchronized ContentImpressionDbHelper getInstance(final Context context) {
        // SingletonなDb Helperを生成/取得する
        if (null == instance) {
            instance = new ContentImpressionDbHelper(context);
        }
        return instance;
    }

    /**
     * 保持しているSQLiteのリリース.
     */
    public static synchronized void release() {
        if (null != instance) {
            instance.close();
            instance = null;
        }
    }

    
	private ContentImpressionDbHelper(Context context) {
		// The full path under getFilesDir puts the file in ppsdk/db. The folder is created, or a
		// plain file in its place is replaced by a folder, before anything opens the database.
		super(context, context.getFilesDir() + DB_FILE_NAME, null, DB_VERSION);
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
	public void onCreate(SQLiteDatabase db) {
		StringBuilder createSql = new StringBuilder();
		// "if not exists" makes this statement do nothing, rather than fail, when the table is
		// already there.
		createSql.append("create table if not exists ");
		createSql.append(TABLE_CONTENT_IMPRESSION);
		createSql.append(" ( ");
		// content_id
		createSql.append(COLUMNS_CONTENT_ID);
		createSql.append(" text , ");
		// pc_id
		createSql.append(COLUMNS_PC_ID);
		createSql.append(" text , ");
		// 事象
		createSql.append(COLUMNS_EVENT_TYPE);
		createSql.append(" integer , ");
		// アプリID
		createSql.append(COLUMNS_IMPRESSION_APP_ID);
		createSql.append(" text  " );
		createSql.append(");");
		
		db.execSQL(createSql.toString());
	}

	/**
	 * DB_VERSION is 2 but this method is empty, so a file made at version 1 keeps its table
	 * unchanged and only its stored version number is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
