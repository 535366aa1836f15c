/*
 * Downloads the app's push config as JSON over HTTP in the constructor and exposes each value as a
 * public field. Fields not supplied keep sentinels: -1 for ints, null for strings and the package
 * map. Parsing is per key, so a missing or mistyped key affects only its own field. The
 * package_priority array becomes a map from package name to priority. The constructor does
 * blocking network I/O, so it must run off the UI thread.
 */
package jp.pp.android.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.AppInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushConfigGetter {
    /**
     * -1 means "not provided"; PinkConfigTable and DateBatchTask skip fields holding it.
     */
    public int maxNoticeCount = -1;
    public int stopFlag = -1;
    public int pushIntervalTime = -1;
    public int pushLimit = -1;
    public String ngStartTime = null;
    public String ngEndTime = null;
    /**
     * Stays 0 when nothing is fetched, but becomes -1 when the JSON is parsed and lacks the key.
     */
    public int priorityLevel = 0;
    public HashMap<String, Integer> pkgPriorities = null;

    public PushConfigGetter(final Context context) {
        if (context != null) {
            String url = AppInfo.getAppId(context);
            // The URL is the base, read from a system property with a default, followed by the app
            // id, "/" and the app id again.
            url = System.getProperty("nyalancamera.pushconfig.url", "https://r.config-host.example/appconfig/")
                    + url + "/" + url;
            Log.d("PPPushConfigGetter#PPPushConfigGetter url:" + url);
            final String json = fetchUrl(url, 3000);
            Log.d("PPPushConfigGetter#PPPushConfigGetter json:" + json);
            if (json != null && json != null) {
                try {
                    // If the body is not a JSON object, this throws, and every field keeps its
                    // default.
                    final JSONObject jo = new JSONObject(json);
                    maxNoticeCount = getIntOrDefault(jo, "max_notice_count");
                    stopFlag = getIntOrDefault(jo, "sdk_stop_flag");
                    pushIntervalTime = getIntOrDefault(jo, "push_interval_time");
                    pushLimit = getIntOrDefault(jo, "push_limit");
                    ngStartTime = getStringOrNull(jo, "ng_start_time");
                    ngEndTime = getStringOrNull(jo, "ng_end_time");
                    priorityLevel = getIntOrDefault(jo, "priority_level");
                    final List<String> pkgPriorityList = getStringList(jo, "package_priority");
                    Log.d("PPPushConfigGetter#PPPushConfigGetter pkgPriorityList:" + pkgPriorityList);
                    parsePriorityList(pkgPriorityList);
                } catch (final JSONException e) {
                    Log.d("PPPushConfigGetter", e);
                }
            }
        }
    }

    /**
     * Returns -1 when the key is missing or its value cannot be read as an int.
     */
    private static int getIntOrDefault(final JSONObject jo, final String key) {
        int result = -1;
        try {
            result = jo.getInt(key);
        } catch (final JSONException e) {
            Log.d("PPPushConfigGetter", e);
        }
        return result;
    }

    /**
     * Returns the body decoded as UTF-8 only on HTTP 200, and null for any other status or any
     * exception. Connect and read timeouts are both 3000 ms, and the connection manager is shut
     * down in every case.
     */
    private static String fetchUrl(final String url, final int timeOutMs) {
        String result = null;
        final HttpClient client = new DefaultHttpClient();
        try {
            // The scheme check ignores case; an https URL gets the default SSL socket factory on
            // port 443.
            if (url.toLowerCase(Locale.ENGLISH).startsWith("https")) {
                final SchemeRegistry reg = client.getConnectionManager().getSchemeRegistry();
                reg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            }
            final HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 3000);
            final HttpGet httpGet = new HttpGet(url);
            final HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (final Exception x) {
            Log.e("PPPushConfigGetter", x);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    // entries have the form "package/priority"; malformed ones are skipped
    private void parsePriorityList(final List<String> priorityList) {
        // A null list leaves pkgPriorities null, while an empty list gives an empty map. For
        // example, "com.a/3" maps "com.a" to 3. "a/b/c" is skipped because it has three parts, and
        // "com.a/x" is skipped because the number does not parse. A repeated package keeps its
        // last priority.
        if (priorityList != null) {
            pkgPriorities = new HashMap<String, Integer>();
            for (final String pair : priorityList) {
                if (pair != null) {
                    final String[] splited = pair.split("/");
                    if (splited != null && splited.length == 2) {
                        try {
                            final Integer pri = Integer.valueOf(splited[1]);
                            pkgPriorities.put(splited[0], pri);
                        } catch (final NumberFormatException e) {
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the key is missing.
     */
    private static String getStringOrNull(final JSONObject jo, final String key) {
        String result = null;
        try {
            result = jo.getString(key);
        } catch (final JSONException e) {
            Log.d("PPPushConfigGetter", e);
        }
        return result;
    }

    /**
     * Returns null when the key is absent or is not an array, and an empty list for an empty
     * array.
     */
    private static List<String> getStringList(final JSONObject jo, final String key) {
        try {
            final List<String> list = new ArrayList<String>();
            if (jo.has(key)) {
                final JSONArray ja = jo.getJSONArray(key);
                for (int i = 0; i < ja.length(); ++i) {
                    list.add(ja.getString(i));
                }
                return list;
            }
        } catch (final JSONException e) {
            Log.d("PPPushConfigGetter", e);
        }
        return null;
    }
}
