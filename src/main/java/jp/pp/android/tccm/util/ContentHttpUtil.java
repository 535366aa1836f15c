/*
 * Posts stored content states to the content host and defines the per-fetch record type.
 * postStateType0 and postStateType1 both delegate to post, which sends all entries in one request.
 * The returned keys are either every key of the input or none, depending only on whether the host
 * answered HTTP 200.
 */
package jp.pp.android.tccm.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.pp.android.tccm.logging.Log;

/**
 * コンテントホストとのやり取り: 取得結果の記録用の Callback と、状態ログの送信.
 */
public final class ContentHttpUtil {

    /**
     * Milliseconds, applied separately to connecting and to reading, so each phase may wait up to
     * ten seconds.
     */
    private static final int TIMEOUT = 10000;

    /**
     * 取得1回分の記録. HttpClient2 がリクエストのID(requestUrl)、HTTPステータス(httpStatus)、
     * ETag(etag) を、解析側がコンテント数を入れる.
     */
    public static class Callback {
        public int contentCount;
        public String requestUrl;
        public String httpStatus;
        public String etag;
    }

    private ContentHttpUtil() {
    }

    /** 状態種別0 (捕捉記録) を送り、送れたキーを返す. */
    public static Iterable<String> postStateType0(final HashMap<String, String> states) {
        return post(0, states);
    }

    /** 状態種別1 (通知予約、フィードバック) を送り、送れたキーを返す. */
    public static Iterable<String> postStateType1(final HashMap<String, String> states) {
        return post(1, states);
    }

    /**
     * "キー=値" の行を POST <host>api/state_log.php?type=N で送る. 200 なら全キーを返す.
     */
    private static List<String> post(final int type, final HashMap<String, String> states) {
        final List<String> sent = new ArrayList<String>();
        // Null or empty input returns an empty list without opening a connection.
        if (states == null || states.isEmpty()) {
            return sent;
        }
        final StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : states.entrySet()) {
            // Entries go out in HashMap iteration order, one "key=value" line each; a null value
            // is written as the text null.
            body.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        HttpURLConnection conn = null;
        try {
            // The base comes from a system property with a built-in default and must end with a
            // slash, because the path is appended directly.
            conn = (HttpURLConnection) new URL(System.getProperty("nyalancamera.ppcontent.url", "http://push.example/")
                    + "api/state_log.php?type=" + type).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            final OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                // The body is fully written and its stream closed before the status is read below.
                out.close();
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Only HTTP 200 counts; any other status, or any exception caught below, leaves
                // the list empty.
                sent.addAll(states.keySet());
            }
        } catch (Exception e) {
            Log.e("ContentHttpUtil#post type " + type, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return sent;
    }
}
