package jp.co.solnevan.android.apps.nyalancamera.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 位置情報で指定したフレーム関連の定義
 * 
 */
public final class GeoFenceNyalanFrames implements NyalanCameraDatabase.GeoFenceNyalanFramesColumns, BaseColumns {
	/**
	 * コンストラクタ
	 * 
	 * インスタンスを生成できないようにするため
	 */
	private GeoFenceNyalanFrames() {
	}

	/** コンテンツプロバイダ用URI */
	public static final Uri CONTENT_URI = NyalanCameraProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("geofence").build();
}
