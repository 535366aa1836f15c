/*
 * Runs one HTTP GET off the UI thread, feeds the response body to a caller-supplied SAX handler,
 * and hands that handler back on the UI thread. The constructor resolves the handler's path into
 * mURI, prefixing a base URL when the path is relative. It then builds a client from the shared
 * static params and scheme registry. doInBackground flattens the map arguments into a query
 * string, executes the request, stores the status code in the handler and parses the body.
 * onPostExecute passes the handler to the callback unless the owning Activity is finishing, and
 * onCancelled aborts the request in flight through mHttpMethod.
 */
package jp.co.solnevan.android.apps.nyalancamera.jws;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * JWS のAPI にアクセスするタスク
 * 
 * JwsHandler のサブクラスを渡すことで、JWSのAPIから取得したXMLを解析して、<br>
 * 結果を呼び出し元の UIスレッドへ返します。
 * 
 * @param <H> JwsHandler の実装クラス
 */
public class JwsTask<H extends JwsHandler> extends AsyncTask<LinkedHashMap<String, String>, Void, H> {

	private final static String TAG = "JwsTask";

	/**
	 * デフォルトポート
	 */
	private static final int DEFAULT_PORT = 80;

	/**
	 * HTTPコネクションタイムアウト
	 */
	private static final int HTTP_CONNECTION_TIMEOUT = 10000;

	/**
	 * XML読み込みタイムアウト
	 */
	private static final int XML_READ_TIMEOUT = 30000;

	/**
	 * 同時アクセス数上限
	 */
	private static final int MAX_CONNECTIONS = 2;

	/** 設定パラメータ */
	private static final BasicHttpParams mParams;

	/** スキーム設定 */
	private static final SchemeRegistry mSchreg;

	/** JWS のAPIにアクセスするためのURI */
	private URI mURI;

	/** JWS のAPIにアクセスするためのHttpGetメソッド */
	private HttpGet mHttpMethod;

	/** JwsHandler */
	private final H mJwsHandler;

	/** ActivityやServiceなどのContext */
	private final Context mContext;

	/** コールバック */
	private Callback<H> mCallback;
	
	/**
	 * Each task gets its own client and connection manager, built from the same static params, so
	 * the two-connection limit applies per task.
	 */
	HttpClient httpClient;

	/*
	 * staticブロック
	 */
	static {
		// HTTPパラメータ
		mParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(mParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(mParams, HTTP.UTF_8);
		HttpConnectionParams.setStaleCheckingEnabled(mParams, false);
		// Connecting may take up to 10 s; socket reads and the wait for a pooled connection may
		// each take up to 30 s.
		HttpConnectionParams.setConnectionTimeout(mParams,
				HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(mParams, XML_READ_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(mParams, 8192);
		HttpConnectionParams.setTcpNoDelay(mParams, true);
		HttpClientParams.setRedirecting(mParams, true);
		ConnManagerParams.setMaxConnectionsPerRoute(mParams,
				new ConnPerRouteBean(MAX_CONNECTIONS));
		ConnManagerParams.setMaxTotalConnections(mParams, MAX_CONNECTIONS);
		ConnManagerParams.setTimeout(mParams, XML_READ_TIMEOUT);

		// スキーム設定
		mSchreg = new SchemeRegistry();
		// Only plain http on port 80 is registered here, so a request with another scheme fails
		// inside execute and lands in the catch blocks of doInBackground.
		mSchreg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), DEFAULT_PORT));
	}

	/**
	 * コンストラクタ: コールバックインターフェースを指定せずに呼び出すためのオーバーロードコンストラクタ
	 * 
	 * doInBackgroundメソッドの終了後、UI スレッドで呼び出されるコールバックを使用しない場合にのみ有効
	 * 
	 * 
	 * @param handler
	 *            JwsHandler の実装クラス
	 */
	public JwsTask(Context context, final H handler) {
		this(context, handler, null);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param handler
	 *            JwsHandler の実装クラス
	 * @param callback
	 *            コールバックインターフェース
	 */
	public JwsTask(Context context, final H handler,
			Callback<H> callback) {
		mContext = context;
		mJwsHandler = handler;

		try {
			// An absolute path is used as given; a relative one such as "api/list" is appended to
			// getBaseUrl.
			mURI = new URI(handler.path);
			if(!mURI.isAbsolute()) {
				mURI = new URI(getBaseUrl(context) + handler.path);
			}
		} catch (URISyntaxException e) {
			// If the first parse fails, mURI stays null; doInBackground's outer catch then logs
			// the resulting exception and returns the handler without sending any request.
			Log.e(TAG, e.toString(), e);
		}
		mCallback = callback;
		
		httpClient = HttpUtils.getHttpClient(context, mParams, mSchreg);
	}

	/**
	 * コールバックインターフェースを設定するメソッド
	 * 
	 * 
	 * @param callback
	 *            コールバックインターフェース
	 * @return JwsTaskのインスタンス
	 */
	public JwsTask<H> setOnCallback(final Callback<H> callback) {
		this.mCallback = callback;
		// Returns this so the callback can be set in a chain before execute.
		return this;
	}

	private static boolean isDebugable(final Context context) {
		try {
			// Reads the debuggable flag of the installed app. A missing package becomes an
			// IllegalStateException, which is not caught in the constructor.
			return (0 != (context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * When the property is unset, the debuggable flag chooses between two fixed hosts.
	 */
	private static String getBaseUrl(final Context context) {
		// The setting "nyalancamera.settings.url" points the app-settings host elsewhere (e.g. at the stand-in server).
		return System.getProperty("nyalancamera.settings.url",
				isDebugable(context) ? "http://10.15.247.53:8080/dav/08_test/" : "http://www.travel-site.example/");
	}

	/**
	 * 非同期処理を開始する前に実行されるメソッド
	 */
	@Override
	protected void onPreExecute() {
	}

	/**
	 * 非同期処理実行中にキャンセルされた時に実行されるメソッド
	 */
	@Override
	protected void onCancelled() {
		/*
		 * 通信を中断する
		 */
		if (mHttpMethod != null) {
			// Aborting makes a blocked execute or read in doInBackground throw, and the inner
			// catch there handles it.
			mHttpMethod.abort();
		}
	}

	/**
	 * 非同期処理が終了して呼び出し元に戻される時に利用されるメソッド
	 */
	@Override
	protected void onPostExecute(H result) {
		// A finishing Activity gets no callback, so the result is dropped.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		if (mCallback != null) {
			mCallback.onJwsTaskFinished(result);
		}
	}

	/**
	 * 非同期処理を実行するメソッド
	 */
	@Override
	protected H doInBackground(LinkedHashMap<String, String>... params) {
		/*
		 * パラメータを配列にまとめる
		 */
		final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Entries are appended map by map in iteration order, and LinkedHashMap keeps insertion
		// order. Repeated keys all appear, e.g. {a=1} and {a=2} give "a=1&a=2".
		if (params != null) {
			for (LinkedHashMap<String, String> values : params) {
				if (values != null) {
					final Set<Entry<String, String>> entries = values.entrySet();
					for (Iterator<Entry<String, String>> i = entries.iterator(); i
							.hasNext();) {
						final Entry<String, String> entry = i.next();
						nvps.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}
				}
			}
		}

		// Only the scheme, host, port, path and fragment are taken from mURI; any query already in
		// the path is replaced by nvps encoded as UTF-8, e.g. q="a b" becomes q=a+b.
		try {
			/*
			 * URIを生成する
			 */
			final URI uri = URIUtils.createURI(this.mURI.getScheme(), this.mURI.getHost(),
					this.mURI.getPort(), this.mURI.getPath(),
					URLEncodedUtils.format(nvps, HTTP.UTF_8), this.mURI.getFragment());
			
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "Access URI: " + uri.toString());
			}

			/*
			 * クライアントを生成する
			 */
			this.mHttpMethod = new HttpGet(uri);

			try {
				HttpResponse response;
				InputStream in = null;
				BufferedHttpEntity bufferedEntity = null;
				try {
					/*
					 * 通信を実施する
					 */
					response = httpClient.execute(this.mHttpMethod);
					// The status is stored before the body is read, so a non-XML reply still
					// records it, unless a later read or parse failure resets it to -1.
					mJwsHandler.httpStatusCode = response.getStatusLine().getStatusCode();
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "Response status code: " + response.getStatusLine().getStatusCode());
					}
					// A task cancelled while waiting for the response skips parsing, and the
					// handler keeps only the status code.
					if(!isCancelled() && response.getEntity() != null) {
						// Buffering reads the whole body into memory, so the parser does not read
						// from the live connection.
						bufferedEntity = new BufferedHttpEntity(response.getEntity());
						/*
						 * 戻り値を取得する
						 */
						in = bufferedEntity.getContent();
						try {
							final SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
							// The SAX callbacks fill the handler's own fields; the method returns
							// this same handler instance.
							saxParser.parse(in, mJwsHandler);
						} finally {
							in.close();
						}
					}
				} finally {
					// Releases the buffered entity whether parsing succeeded or threw.
					if(bufferedEntity != null)
						bufferedEntity.consumeContent();
				}
			} catch (Throwable e) {
				// 通信・解析に失敗した場合は通信を中断する
				Log.e(TAG, e.toString(), e);
				// A body that fails to read or parse is no success: callers keep their earlier data.
				mJwsHandler.httpStatusCode = -1;
				// Aborting drops the connection so a half-read one is not returned to the pool.
				this.mHttpMethod.abort();
			}
		} catch (Throwable e) {
			// Catches failures that happen before the request is sent, such as building the URI;
			// mHttpMethod may still be null here, so nothing is aborted.
			Log.e(TAG, e.toString(), e);
		}

		// The handler is returned on failure too, and callers tell success apart by
		// httpStatusCode.
		return mJwsHandler;
	}

	/**
	 * JWSのAPIにアクセスするためのHttpGetメソッドを返します。
	 * 
	 * @return HttpGetメソッド
	 */
	public HttpRequestBase getHttpMethod() {
		return this.mHttpMethod;
	}

	/*
	 * コールバック用インターフェース
	 */
	public interface Callback<H> {
		/**
		 * Called on the UI thread with the handler that doInBackground returned, unless the
		 * Activity is finishing.
		 */
		void onJwsTaskFinished(H handler);
	}
}
