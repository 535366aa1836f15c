package jp.pp.android.tccm.content.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * データソースクラス。
 */
public abstract class DataSource {
	/** XMLとして保持されるデータ */
	private String text;

	/** データソース */
	private InputStream stream;

	/**
	 * コンストラクタ
	 * @param txt XMLデータのString
	 */
	protected DataSource(String txt) {
		// Only one of text and stream is ever set.
		this.text = txt;
	}

	/**
	 * コンストラクタ
	 * @param s データソースとなるストリームインスタンス
	 */
	protected DataSource(InputStream s) {
		this.stream = s;
	}

	/**
	 * XML形式文字列を取得する
	 * テキストとして処理する場合のみ使用可能。
	 * ストリームで受け取った場合はNullとなる。
	 * @return 文字列
	 */
	protected final String getText() {
		return this.text;
	}

	/**
	 * データソースのストリームを取得する。
	 * @return データソース
	 */
	public final InputStream getStream() {
		return stream;
	}

	/**
	 * 文字列として取得したデータでStreamを生成する
	 * @return データソース
	 */
	protected final InputStream createStream() {
		// Only for the String constructor; otherwise text is null and this throws
		// NullPointerException. Uses the platform default charset.
		return new ByteArrayInputStream(this.text.getBytes());
	}

}
