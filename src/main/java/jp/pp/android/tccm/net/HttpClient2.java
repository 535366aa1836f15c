/*
 * Downloads a URL with a plain HttpURLConnection GET and returns the whole body as bytes only for
 * status 200. The optional callback receives the URL, the status and the ETag header as soon as
 * the status is known, so callers learn the status even when no body comes back.
 */
package jp.pp.android.tccm.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.ContentHttpUtil;

/**
 * コンテントの取得 (HTTP GET).
 */
public final class HttpClient2 {

    /**
     * Milliseconds, applied to connecting and to each read separately.
     */
    private static final int TIMEOUT = 10000;

    private HttpClient2() {
    }

    /**
     * url を GET する. callback にはリクエストのID(URL)、HTTPステータス、ETag を入れる.
     *
     * @return 200 の応答本文. それ以外や失敗はnull
     */
    public static byte[] fetch(final String url, final ContentHttpUtil.Callback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request; a failure here skips the callback, which keeps
            // whatever values it had.
            final int status = conn.getResponseCode();
            if (callback != null) {
                callback.requestUrl = url;
                callback.httpStatus = String.valueOf(status);
                // getHeaderField gives null when the response has no ETag.
                callback.etag = conn.getHeaderField("ETag");
            }
            if (status != HttpURLConnection.HTTP_OK) {
                Log.d("HttpClient2#fetch status:" + status + " " + url);
                return null;
            }
            final InputStream in = conn.getInputStream();
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buf = new byte[4096];
                int n;
                // The body is read to the end into memory with no size limit.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("HttpClient2#fetch " + url, e);
            return null;
        } finally {
            if (conn != null) {
                // disconnect runs on every path, after the input stream is closed.
                conn.disconnect();
            }
        }
    }
}
