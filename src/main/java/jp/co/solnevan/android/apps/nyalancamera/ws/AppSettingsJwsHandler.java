/*
 * Acts as a SAX handler for the app-settings XML fetched through JwsHandler, keeping the text of
 * the AlertMessage, StopMessage and StopDateTime elements in public fields. Each start tag opens a
 * new text buffer and each end tag consumes it. As a result, an element keeps only its text after
 * its last child's start tag, and a parent whose child already closed ends with null. A field
 * stays null when its element is absent.
 */
package jp.co.solnevan.android.apps.nyalancamera.ws;

import android.content.Context;

import jp.co.solnevan.android.apps.nyalancamera.jws.JwsHandler;

import org.xml.sax.Attributes;

/**
 * サーバから取得したアプリ設定に対して処理を行います。
 */
public final class AppSettingsJwsHandler extends JwsHandler {
    /**
     * サーバから取得したアプリ設定のアラートメッセージ要素名
     */
    private static final String ALERT_MESSAGE_ELEMENT = "AlertMessage";
    /**
     * サーバから取得したアプリ設定の停止メッセージ要素名
     */
    private static final String STOP_MESSAGE_ELEMENT = "StopMessage";
    /**
     * サーバから取得したアプリ設定の停止日時要素名
     */
    private static final String STOP_DATE_TIME_ELEMENT = "StopDateTime";
    /**
     * XMLまでのパス
     */
    private static final String XML_PATH = "jalan/doc/app/nyalancamera/app_settings_android.xml";

    public String mAlertMessage;
    public String mStopMessage;
    public String mStopDateTime;

    private StringBuilder text = null;

    public AppSettingsJwsHandler(final Context context) {
        // The context is not passed on; only the XML path goes to the base class.
        super(XML_PATH);
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        text = new StringBuilder();
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        String value = null;
        if (text != null) {
            // The literal text <BR> becomes a newline, then surrounding whitespace is trimmed.
            value = text.toString().replace("<BR>", "\n").trim();
            text = null;
        }

        // 要素の判定
        String localNameToUse = localName;
        // Without namespace processing localName is empty, so the qualified name is used instead.
        if (localNameToUse.length() <= 0) {
            localNameToUse = qName;
        }

        // Names match case-insensitively; other elements are ignored.
        if (ALERT_MESSAGE_ELEMENT.equalsIgnoreCase(localNameToUse)) { // アラートメッセージ
            mAlertMessage = value;
        } else if (STOP_MESSAGE_ELEMENT.equalsIgnoreCase(localNameToUse)) { // 停止メッセージ
            mStopMessage = value;
        } else if (STOP_DATE_TIME_ELEMENT.equalsIgnoreCase(localNameToUse)) { // 機能停止を予定している日時
            mStopDateTime = value;
        }
    }

    @Override
    public void endDocument() {
        // Drops any unfinished buffer when parsing ends.
        text = null;
    }
}
