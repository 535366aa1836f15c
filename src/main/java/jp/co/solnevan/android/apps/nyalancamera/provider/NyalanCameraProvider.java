package jp.co.solnevan.android.apps.nyalancamera.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * フレームの解除状態を提供するコンテンツプロバイダ
 *
 * master は都道府県フレーム、geofence は位置情報で指定したフレームのテーブルを指します。
 * 行は _id 順に返します（BackupAgent が位置で読むため）。
 */
public final class NyalanCameraProvider extends ContentProvider {

	/** コンテンツプロバイダのオーソリティ */
	public static final String AUTHORITY = "jp.co.solnevan.NyalanCamera";

	/** コンテンツプロバイダ用URI */
	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final int MASTER = 1;
	private static final int GEOFENCE = 2;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, "master", MASTER);
		sUriMatcher.addURI(AUTHORITY, "geofence", GEOFENCE);
	}

	private NyalanCameraDatabase mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new NyalanCameraDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		final Cursor c = db.query(getTable(uri), projection, selection, selectionArgs, null, null,
				TextUtils.isEmpty(sortOrder) ? "_id ASC" : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
			final String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int count = db.update(getTable(uri), values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(final Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case MASTER:
			return "vnd.android.cursor.dir/vnd.nyalancamera.master";
		case GEOFENCE:
			return "vnd.android.cursor.dir/vnd.nyalancamera.geofence";
		default:
			return null;
		}
	}

	/** 行は初期データのみで、追加はしません。 */
	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		throw new UnsupportedOperationException("insert: " + uri);
	}

	/** 行は初期データのみで、削除はしません。 */
	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException("delete: " + uri);
	}

	private static String getTable(final Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case MASTER:
			return NyalanCameraDatabase.Tables.JAPANESE_NYALAN_FRAMES;
		case GEOFENCE:
			return NyalanCameraDatabase.Tables.GEO_FENCE_NYALAN_FRAMES;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}
}
