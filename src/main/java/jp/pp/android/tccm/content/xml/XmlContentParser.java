/*
 * Pulls content entries out of a contents XML stream with an XmlPullParser, pairing each content
 * element's id attribute with the text of its client_parameter child. An entry is created on the
 * content start tag and added to the result only on the matching end tag, so a content element cut
 * off before its end tag is dropped. Any parse or I/O exception is logged and makes the whole
 * result null rather than a partial list.
 */
package jp.pp.android.tccm.content.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.pp.android.tccm.logging.Log;

/**
 * コンテント一覧XMLの解析:
 * <pre>
 * &lt;contents&gt;
 *   &lt;content id="1001"&gt;&lt;client_parameter&gt;{コンテントのJSON}&lt;/client_parameter&gt;&lt;/content&gt;
 * &lt;/contents&gt;
 * </pre>
 * コンテントIDには接頭辞を付ける.
 */
public final class XmlContentParser extends DataSource {

    private final String prefix;

    public XmlContentParser(final InputStream stream, final String prefix) {
        super(stream);
        this.prefix = prefix;
    }

    /**
     * @return コンテントの一覧. 読めなければnull
     */
    public List<ContentEntry> parse() {
        final List<ContentEntry> entries = new ArrayList<ContentEntry>();
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(getStream(), "UTF-8");
            ContentEntry current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("content".equals(parser.getName())) {
                        current = new ContentEntry();
                        final String id = parser.getAttributeValue(null, "id");
                        // A missing id attribute gives a null content id even when a prefix is
                        // set; otherwise prefix "x_" and id "1001" give "x_1001".
                        current.contentId = id == null ? null : (prefix == null ? "" : prefix) + id;
                    } else if ("client_parameter".equals(parser.getName()) && current != null) {
                        // nextText advances the parser to the client_parameter end tag; a
                        // client_parameter outside any content element is ignored because current
                        // is null.
                        current.clientParameter = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "content".equals(parser.getName()) && current != null) {
                    // An entry is added even if it had no client_parameter child; current is then
                    // reset so stray tags cannot write into it.
                    entries.add(current);
                    current = null;
                }
            }
        } catch (Exception e) {
            Log.e("XmlContentParser#parse", e);
            return null;
        }
        return entries;
    }
}
