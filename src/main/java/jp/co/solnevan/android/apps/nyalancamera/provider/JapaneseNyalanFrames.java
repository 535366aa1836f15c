package jp.co.solnevan.android.apps.nyalancamera.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 日本各都道府県のところを指定したフレーム関連の定義
 * 
 */
public final class JapaneseNyalanFrames implements NyalanCameraDatabase.JapaneseNyalanFramesColumns, BaseColumns {
	/**
	 * コンストラクタ
	 * 
	 * インスタンスを生成できないようにするため
	 */
	private JapaneseNyalanFrames() {
	}

	/** コンテンツプロバイダ用URI */
	public static final Uri CONTENT_URI = NyalanCameraProvider.BASE_CONTENT_URI
			.buildUpon().appendPath("master").build();
}
