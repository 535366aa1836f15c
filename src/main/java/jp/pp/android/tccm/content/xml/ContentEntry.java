package jp.pp.android.tccm.content.xml;

/** コンテントデータ */
public final class ContentEntry {

	/** コンテントID */
	public String contentId;
	/** クライアントパラメータ */
	public String clientParameter;

}
