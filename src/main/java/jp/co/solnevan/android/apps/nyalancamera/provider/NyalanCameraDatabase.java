/*
 * Opens NyalanCamera.db at schema version 2 and seeds its two tables when the file is first
 * created. japanese_nyalan_frames gets one row per prefecture, 47 in all, and
 * geo_fence_nyalan_frames gets seven named points, each with a range of 500. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade when an existing file has a lower version. Upgrading
 * only adds the geofence table and leaves the prefecture rows as they were. Every seeded row
 * starts with enabled 0 from the column default. The nested interfaces hold the table and column
 * names that the SQL builders and the provider's contract classes share.
 */
package jp.co.solnevan.android.apps.nyalancamera.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper
 * 
 */
public final class NyalanCameraDatabase extends SQLiteOpenHelper  {
	/**
	 * The warning in onUpgrade is gated on this tag but is written under the tag "Upgrade".
	 */
	private static final String TAG = "NyalanCameraDatabase";
	
	/**ログ出力の有無*/
    private static final boolean LOGGABLE = Log.isLoggable(TAG, Log.DEBUG);
	
    /** データベースファイル名 */
    private static final String DATABASE_NAME = "NyalanCamera.db";
    
    /** データベースのバージョン番号 */
    private static final int DATABASE_VERSION = 2;
    
    /** データベーステーブル定義 */
    public interface Tables {
    	/**
    	 * Table names go into both the CREATE TABLE and every INSERT, so a change here changes
    	 * both statements.
    	 */
    	String JAPANESE_NYALAN_FRAMES = "japanese_nyalan_frames";
    	String GEO_FENCE_NYALAN_FRAMES = "geo_fence_nyalan_frames";
    }
    
    /**
     * コンストラクタ
     * 
     * @param context Context
     */
    public NyalanCameraDatabase(final Context context) {
        // A null cursor factory gives default cursors. Passing version 2 is what makes the helper
        // call onUpgrade on a version 1 file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * データベースが存在しない時に呼ばれるメソッド
     * 
     * @param db　SQLiteDatabase
     */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		if(LOGGABLE) {
			Log.d(TAG, "### onCreate Start ###");
		}
		// The two table builders are independent of each other; each runs its CREATE statement
		// followed by its seed inserts.
		createJapaneseNyalanFramesTable(db);
		// onUpgrade calls the same builder, so a fresh install and a file upgraded from version 1
		// end up with the same seven geofence rows.
		createGeoFenceNyalanFramesTable(db);
		if(LOGGABLE) {
			Log.d(TAG, "### onCreate End ###");
		}
	}
	
    /**
     * データベースのバージョンが変わった時に呼ばれるメソッド
     * 
     * 
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    	
        // A read-only handle cannot run CREATE TABLE, and equal versions leave nothing to add, so
        // both cases return before any logging.
        if (db.isReadOnly() || oldVersion == newVersion) {
            return;
        }

    	if(LOGGABLE) {
    		Log.d(TAG, "### onUpgrade Start ###");
    	}
        
        if (Log.isLoggable(TAG, Log.WARN)) {
	        // For a file at version 1 opened by this helper, the message reads "from version 1 to
	        // 2".
	        Log.w("Upgrade", String.format(
	            "Upgrading database from version %d to %d, which will destroy all old data",
	            oldVersion, newVersion
	        ));
        }
        
        // For an upgrade from 1 to 2, this creates the geofence table and its seven rows. The
        // prefecture table and any enabled flags already set in it are left untouched.
        if (newVersion >= 2) {
        	createGeoFenceNyalanFramesTable(db);
        }
        
    	if(LOGGABLE) {
    		Log.d(TAG, "### onUpgrade Ended ###");
    	}
    }
    
    /**
     * Column names of the prefecture table. _id comes from BaseColumns in the contract class and
     * is written as a literal in the CREATE statement.
     */
    public interface JapaneseNyalanFramesColumns {
        String NAME = "name";
        /**
         * Stored as INTEGER NOT NULL DEFAULT 0; the seed inserts never name it, so every seeded
         * row starts at 0.
         */
        String ENABLED = "enabled";
    }
    
    /**
     * 日本各都道府県のところを指定したテーブル作成
     * 
     * @param db　SQLiteDatabase
     */
    private static void createJapaneseNyalanFramesTable(final SQLiteDatabase db) {
    	// name is required text. _id is AUTOINCREMENT, so ids are not reused after deletes, and
    	// rows inserted into a fresh table get _id 1 upward in statement order.
    	db.execSQL(new StringBuilder()
    	.append("CREATE TABLE ").append(Tables.JAPANESE_NYALAN_FRAMES)
    	.append(" (")
    	.append("_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
    	.append(JapaneseNyalanFramesColumns.NAME).append(" TEXT    NOT NULL, ")
    	.append(JapaneseNyalanFramesColumns.ENABLED).append(" INTEGER NOT NULL DEFAULT 0")
    	.append(")")
    	.toString());

    	
    	/**北日本*/
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('北海道')")
		.toString());
    	
    	// The 北日本 group runs from 北海道 to 福島 and takes _id 1 to 7 in a fresh table. Each insert
    	// supplies only name.
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('青森')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('岩手')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('宮城')")
		.toString());

    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('秋田')")
		.toString());

    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('山形')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('福島')")
		.toString());
    	
    	/**関東*/
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('栃木')")
		.toString());
    	
    	// The 関東 group runs from 栃木 to 神奈川 and takes _id 8 to 14.
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('群馬')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('茨城')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('埼玉')")
		.toString());

    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('千葉')")
		.toString());

    	// This 東京 row (_id 13) belongs only to the prefecture table. The geofence table has its
    	// own 東京 row, and the two tables share no key.
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('東京')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('神奈川')")
		.toString());
    	
    	/**中部*/
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('山梨')")
		.toString());
    	
    	// The 中部 group runs from 山梨 to 愛知 and takes _id 15 to 23.
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('長野')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('新潟')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('富山')")
		.toString());

    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('石川')")
		.toString());

    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('福井')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('静岡')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('岐阜')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('愛知')")
		.toString());
    	
    	/**近畿*/
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('三重')")
		.toString());
    	
    	// The 近畿 group runs from 三重 to 和歌山 and takes _id 24 to 30.
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('滋賀')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('京都')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('大阪')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('兵庫')")
		.toString());

    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('奈良')")
		.toString());

    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('和歌山')")
		.toString());
    	
    	/**中国*/
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('鳥取')")
		.toString());
    	
    	// The 中国 group runs from 鳥取 to 山口 and takes _id 31 to 35.
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('島根')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('岡山')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('広島')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('山口')")
		.toString());
    	
    	/**四国*/
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('徳島')")
		.toString());
    	
    	// The 四国 group runs from 徳島 to 高知 and takes _id 36 to 39.
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('香川')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('愛媛')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('高知')")
		.toString());

    	/**九州*/
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('福岡')")
		.toString());
    	
    	// The 九州 group runs from 福岡 to 沖縄 and takes _id 40 to 47.
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('佐賀')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('長崎')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('熊本')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('大分')")
		.toString());

    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('宮崎')")
		.toString());
    	
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('鹿児島')")
		.toString());
    	
    	// Last of the 47 rows. After onCreate, no prefecture row is enabled until something
    	// updates the table.
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.JAPANESE_NYALAN_FRAMES)
		.append(" (").append(JapaneseNyalanFramesColumns.NAME).append(")")
		.append(" VALUES ('沖縄')")
		.toString());

    }

    /**
     * Column names of the geofence table, also inherited by its contract class. The SQL column
     * name is the string value, so queries should refer to the latitude column through LATITUDE.
     */
    public interface GeoFenceNyalanFramesColumns {
        String NAME = "name";
        String LATITUDE = "latidude";
        String LONGITUDE = "longitude";
        /**
         * Stored as INTEGER; every seeded point uses 500.
         */
        String RANGE = "range";
        /**
         * The only nullable column; the seed inserts leave it NULL.
         */
        String PPID = "ppid";
        String ENABLED = "enabled";
    }

    /**
     * 位置情報で指定したフレームのテーブル作成
     * 
     * @param db　SQLiteDatabase
     */
    private static void createGeoFenceNyalanFramesTable(final SQLiteDatabase db) {
    	// Latitude and longitude are REAL values in decimal degrees, and range is a required
    	// INTEGER. The seven inserts that follow each give a name, both coordinates and a range of
    	// 500. In a fresh table 浅草 is _id 1 and 吉祥寺 is _id 7, each with ppid NULL and enabled 0.
    	db.execSQL(new StringBuilder()
    	.append("CREATE TABLE ").append(Tables.GEO_FENCE_NYALAN_FRAMES)
    	.append(" (")
    	.append("_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ")
    	.append(GeoFenceNyalanFramesColumns.NAME).append(" TEXT    NOT NULL, ")
    	.append(GeoFenceNyalanFramesColumns.LATITUDE).append(" REAL    NOT NULL, ")
    	.append(GeoFenceNyalanFramesColumns.LONGITUDE).append(" REAL    NOT NULL, ")
    	.append(GeoFenceNyalanFramesColumns.RANGE).append(" INTEGER NOT NULL, ")
    	.append(GeoFenceNyalanFramesColumns.PPID).append(" TEXT, ")
    	.append(GeoFenceNyalanFramesColumns.ENABLED).append(" INTEGER NOT NULL DEFAULT 0")
    	.append(")")
    	.toString());

    	//浅草
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.GEO_FENCE_NYALAN_FRAMES)
		.append(" (").append(GeoFenceNyalanFramesColumns.NAME)
		.append(",").append(GeoFenceNyalanFramesColumns.LATITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.LONGITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.RANGE)
		.append(") VALUES ('浅草', 35.71412201316979, 139.79624032974243, 500)")
		.toString());

    	//新宿
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.GEO_FENCE_NYALAN_FRAMES)
		.append(" (").append(GeoFenceNyalanFramesColumns.NAME)
		.append(",").append(GeoFenceNyalanFramesColumns.LATITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.LONGITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.RANGE)
		.append(") VALUES ('新宿', 35.690511, 139.700453, 500)")
		.toString());

    	//原宿
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.GEO_FENCE_NYALAN_FRAMES)
		.append(" (").append(GeoFenceNyalanFramesColumns.NAME)
		.append(",").append(GeoFenceNyalanFramesColumns.LATITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.LONGITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.RANGE)
		.append(") VALUES ('原宿', 35.6715318, 139.7031162, 500)")
		.toString());

    	//東京駅
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.GEO_FENCE_NYALAN_FRAMES)
		.append(" (").append(GeoFenceNyalanFramesColumns.NAME)
		.append(",").append(GeoFenceNyalanFramesColumns.LATITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.LONGITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.RANGE)
		.append(") VALUES ('東京', 35.681382, 139.766084, 500)")
		.toString());

    	//秋葉原
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.GEO_FENCE_NYALAN_FRAMES)
		.append(" (").append(GeoFenceNyalanFramesColumns.NAME)
		.append(",").append(GeoFenceNyalanFramesColumns.LATITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.LONGITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.RANGE)
		.append(") VALUES ('秋葉原', 35.698683, 139.774219, 500)")
		.toString());
    	
    	//六本木
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.GEO_FENCE_NYALAN_FRAMES)
		.append(" (").append(GeoFenceNyalanFramesColumns.NAME)
		.append(",").append(GeoFenceNyalanFramesColumns.LATITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.LONGITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.RANGE)
		.append(") VALUES ('六本木', 35.66323255971658, 139.73217844963074, 500)")
		.toString());

    	//吉祥寺
    	db.execSQL(new StringBuilder()
		.append("INSERT INTO ").append(Tables.GEO_FENCE_NYALAN_FRAMES)
		.append(" (").append(GeoFenceNyalanFramesColumns.NAME)
		.append(",").append(GeoFenceNyalanFramesColumns.LATITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.LONGITUDE)
		.append(",").append(GeoFenceNyalanFramesColumns.RANGE)
		.append(") VALUES ('吉祥寺', 35.702838, 139.579802, 500)")
		.toString());
    }
}
