/*
 * Base SAX handler that carries the request path for JwsTask and receives the HTTP status,
 * starting at -1.
 */
package jp.co.solnevan.android.apps.nyalancamera.jws;

import org.xml.sax.helpers.DefaultHandler;

/**
 * JWS を利用するための自作XMLパーサーの抽象基底クラス
 * 
 */
public abstract class JwsHandler extends DefaultHandler {

	/** JWS のAPIへのアクセスURL */
	public final String path;

	/** HTTP ステータスコード */
	public int httpStatusCode = -1;

	/**
	 * コンストラクタ
	 */
	protected JwsHandler(String path) {
		this.path = path;
	}
}
