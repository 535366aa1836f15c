/*
 * Builds a user-agent string and an HTTP client that sends it. getHttpClient wraps the caller's
 * params and scheme registry in a thread-safe connection manager and sets the agent from
 * getUserAgent. On API 14 and above it also copies the JVM's http.proxyHost and http.proxyPort
 * properties into the client's default proxy. A single static field caches the package info for
 * every call.
 */
package jp.co.solnevan.android.apps.nyalancamera.jws;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HttpUtils {
	
	/**
	 * Filled on the first call that has a context and a resolvable package; after that it is
	 * reused and not looked up again.
	 */
	private static PackageInfo sPackageInfo;

	private HttpUtils() {
	}
	
	/**
	 * ユーザーエージェント文字列を取得します。
	 * @param context
	 * @return
	 */
	public static String getUserAgent(Context context) {
	
		// A null context or a failed lookup leaves the cache empty, so a later call with a context
		// tries again.
		if ((context != null) && (sPackageInfo == null)) {
			try {
				sPackageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {

			}
		}

		// With package info, the package name, version name and version code follow the device,
		// e.g. release 4.4, device d, package p, 1.0, code 3 gives "Mozilla/5.0 (Linux; U; Android
		// 4.4; ja-jp; d; p; 1.0; 3)".
		return sPackageInfo == null ? "Mozilla/5.0 (Linux; U; Android "
				+ android.os.Build.VERSION.RELEASE
				+ "; ja-jp; "
				+ android.os.Build.DEVICE + ")" : "Mozilla/5.0 (Linux; U; Android "
				+ android.os.Build.VERSION.RELEASE
				+ "; ja-jp; " + android.os.Build.DEVICE
				+ "; " + sPackageInfo.packageName + "; "
				+ sPackageInfo.versionName + "; " + sPackageInfo.versionCode
				+ ")";
	}
	
	/**
	 * ユーザーエージェント文字列を持つHTTPクライアントを返します。
	 * @param context
	 * @return
	 */
	public static HttpClient getHttpClient(Context context, HttpParams params, SchemeRegistry schreg) {

		final HttpClient httpClient = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params, schreg), params);
		
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				getUserAgent(context));
		
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Build.VERSION_CODES.ICE_CREAM_SANDWICH以上の場合
			try {
				String proxyHost = System.getProperty("http.proxyHost");
				// A missing property gives parseInt(null), which throws NumberFormatException, so
				// no proxy is set.
				int proxyPort = Integer
						.parseInt(System.getProperty("http.proxyPort"));
				HttpHost proxy = new HttpHost(proxyHost, proxyPort);
				httpClient.getParams().
				          setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} catch (NumberFormatException e) {
				//プロキシ設定が無い場合などは
				//プロキシの設定をしない
			} catch (IllegalArgumentException e) {
				//プロキシのフォーマットが正しくない
				//設定が無い場合などは
				//プロキシの設定をしない
			}
		}
		return httpClient;
	}
}
