/*
 * Works as a SAX handler that rebuilds, as a markup string, the elements found at a
 * slash-separated element path. Opening an element advances the match count only if all of its
 * ancestors already match. Once the count reaches the path length, tags, text, comments and CDATA
 * markers are appended until the matched element closes. Every matching element in the document is
 * appended to one shared buffer, which is never reset, so a single instance serves one parse.
 */
package jp.pp.android.tccm.content.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * パスを指定し DefaultHandler から文字列を抽出する実装です。
 */
public final class XmlPathExtractor extends DefaultHandler implements LexicalHandler {
	
	private static final String NODE_PATH_SEPARATOR = "/";
	/**
	 * Stays null until the first matching element opens, which is how getResult reports no match.
	 */
	private StringBuilder result = null;
	private String[] path = null;
	/**
	 * Number of currently open elements.
	 */
	private int depth = 0;
	/**
	 * Number of leading path segments matched by the open ancestors. It never exceeds depth, and
	 * extraction is active while it is at least the path length.
	 */
	private int matchDepth = 0;
	
	/**
	 * コンストラクタ
	 * @param pattern 抽出するノードのパスを示す。"/"区切り。先頭、末尾のスラッシュは指定しても無視される
	 */
	public XmlPathExtractor(String pattern) {
		// Only one leading and one trailing slash are removed, e.g. "/a/b/" becomes ["a", "b"],
		// while "//a" keeps an empty first segment.
		if (pattern.startsWith(NODE_PATH_SEPARATOR)) {
			pattern = pattern.substring(1);
		}
		if (pattern.endsWith(NODE_PATH_SEPARATOR)) {
			pattern = pattern.substring(0, pattern.length() - 1);
		}
		this.path = pattern.split(NODE_PATH_SEPARATOR);
		this.depth = 0;
		this.matchDepth = 0;
	}
	
	/**
	 * 抽出結果の文字列を返す
	 * @return 抽出された文字列。見つからなかった場合には null
	 */
	public final String getResult() {
		return result != null ? result.toString() : null;
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Escaping applies only when a whole chunk is a single special character; longer chunks
		// are appended as delivered.
		if (matchDepth >= path.length && result != null) {
			// 文字列の中にタグが含まれる可能性があるのでエスケープしてあげる
			String ss = new String(ch, start, length);
			if ("&".equals(ss)) {
				ss = "&amp;";
			} else if ("<".equals(ss)) {
				ss = "&lt;";
			} else if (">".equals(ss)) {
				ss = "&gt;";
			} else if ("\"".equals(ss)) {
				ss = "&quot;";
			} else if ("'".equals(ss)) {
				ss = "&apos;";
			}
			result.append(ss);
		}
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#comment(char[], int, int)
	 */
	@Override
	public final void comment(char[] ch, int start, int length) throws SAXException {
		if (matchDepth >= path.length && result != null) {
			result.append("<!--");
			result.append(new String(ch, start, length));
			result.append("-->");
		}
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#endCDATA()
	 */
	@Override
	public final void endCDATA() throws SAXException {
		if (matchDepth >= path.length && result != null) {
			result.append("]]>");
		}
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#endDTD()
	 */
	@Override
	public final void endDTD() throws SAXException {
		// NOP
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public final void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// The closing tag is appended before leaving, so the matched element's own end tag is
		// included.
		if (matchDepth >= path.length && result != null) {
			result.append("</");
			result.append(localName);
			result.append(">");
		}
		depth--;
		// Leaving an element drops the match count back to the new depth. With path
		// ["root","item"], closing item drops it from 2 to 1, so a later sibling item can match
		// again.
		if (matchDepth > depth) {
			matchDepth = depth;
		}
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#endEntity(java.lang.String)
	 */
	@Override
	public final void endEntity(String name) throws SAXException {
		// NOP
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#startCDATA()
	 */
	@Override
	public final void startCDATA() throws SAXException {
		if (matchDepth >= path.length && result != null) {
			result.append("<![CDATA[");
		}
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#startDTD(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public final void startDTD(String name, String publicId, String systemId)
			throws SAXException {
		// NOP
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public final void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// Matching needs every ancestor matched (matchDepth equals depth); names are compared
		// case-insensitively with the local name. With path ["root","item"], <root> raises the
		// count to 1 and a child <item> raises it to 2, which starts extraction.
		if (matchDepth == depth && depth < path.length && localName.equalsIgnoreCase(path[depth])) {
			matchDepth++;
		}
		depth++;
		if (matchDepth >= path.length) {
			if (result == null) {
				result = new StringBuilder();
			}
			// Tags use the local name only, and attribute values are written as received between
			// single quotes.
			result.append("<");
			result.append(localName);
			if (attributes.getLength() > 0) {
				for (int n = 0; n < attributes.getLength(); n++) {
					result.append(" ");
					result.append(attributes.getLocalName(n));
					result.append("='");
					result.append(attributes.getValue(n));
					result.append("'");
				}
			}
			result.append(">");
		}
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.ext.LexicalHandler#startEntity(java.lang.String)
	 */
	@Override
	public final void startEntity(String name) throws SAXException {
		// NOP
	}

}
