/*
 * Hosts the SDK's background work in a service. onCreate starts a dedicated handler thread whose
 * IpcHandler receives client requests through a Messenger, and it also starts TaskManager. Binding
 * pauses the SDK's background tasks via ServiceController, and unbinding resumes them.
 * startWithWakeLock acquires a numbered wake lock before starting the service, and onStartCommand
 * releases the lock whose number arrives in the intent. onDestroy shuts TaskManager down, releases
 * the database helpers and stops the handler thread.
 */
package jp.pp.android.backgroundtask;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Messenger;

import jp.pp.android.tccm.data.DeviceInfo;
import jp.pp.android.tccm.common.SdkComponentCleaner;
import jp.pp.android.tccm.content.db.CdmRequestLogHelper;
import jp.pp.android.tccm.content.db.ContentDbHelper;
import jp.pp.android.tccm.content.db.ContentImpressionDbHelper;
import jp.pp.android.tccm.content.db.FeedbackDbHelper;
import jp.pp.android.tccm.content.db.LoggingDbHelper;
import jp.pp.android.tccm.content.db.TccmConfigDbHelper;
import jp.pp.android.tccm.util.AppInfo;
import jp.pp.android.tccm.logging.Log;

/**
 * TCCM SDKの機能を提供するサービスです。
 * 
 */
@SuppressLint("Registered")
public class TCCMService extends Service {

	// 要求を処理する為のハンドラスレッドです。
	private HandlerThread handlerThread;
	// 要求を処理する為のハンドラです。
	private Handler handler;
	// クライアントとの通信の為のメッセンジャーです。
	private Messenger messenger;

	// WakeLockの連番
	private static int wakeLockCounter = 0;

	/**
	 * リソースの解放処理です。
	 */
	private final synchronized void releaseResources() {
		// TaskManager is shut down before the database helpers are released.
		TaskManager.instance.shutdown();
		TccmConfigDbHelper.release();
		FeedbackDbHelper.release();
		ContentDbHelper.release();
		ContentImpressionDbHelper.release();
		CdmRequestLogHelper.release();
		LoggingDbHelper.release();
		SdkComponentCleaner.cleanUp();
		// Clearing handler and quitting the thread stop any further processing of client messages;
		// quit drops any messages still queued.
		handler = null;
		if(handlerThread != null) {
			handlerThread.quit();
		}
	}

	/**
	 * TCCMサービスを停止します。
	 * 
	 * @param context コンテキスト
	 */
	static void stopTccmService(Context context) {
		Intent intent = new Intent(context, TCCMService.class);
		intent.setPackage(context.getPackageName());
		context.stopService(intent);
	}

	static void startWithWakeLock(Context context) {
		// Wakelock
		WakeLockManager.acquire(context, "wakeLockIdx" + (++wakeLockCounter));
		Intent intent = new Intent(context, TCCMService.class);
		intent.setPackage(context.getPackageName());
		intent.putExtra("wake_lock_idx", wakeLockCounter);
		context.startService(intent);
	}

	@Override
	public final IBinder onBind(Intent intent) {
		Log.d("bind to:" + AppInfo.getAppName(getApplicationContext()) + " from:package:" + intent.getPackage());
		Log.d("onBind:" + intent);
		// PPSDKのバッググランドタスクを実行しないようにする
		ServiceController.getInstance(this).pause();
		// messenger is created in onCreate, which Android runs before onBind.
		return messenger.getBinder();
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		Log.d("TCCMService#OnCreate");
		DeviceInfo.init(getApplicationContext());
		// Handlerスレッドの作成
		handlerThread = new HandlerThread("TCCMServiceHandlerThread");
		// スレッドプライオリティの設定
		handlerThread.setPriority(Thread.NORM_PRIORITY);
		// The thread must be started before getLooper is called for the handler below.
		handlerThread.start();
		// ハンドラの生成
		handler = new IpcHandler(handlerThread.getLooper(), getApplicationContext());
		// メッセンジャーの生成
		messenger = new Messenger(handler);
		TaskManager.instance.start(getApplicationContext());
	}

	@Override
	public final void onDestroy() {
		Log.d("TCCM onDestory#");
		releaseResources();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		Log.d("TCCM onLowMemory");
		super.onLowMemory();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TCCM onStartCommand# startId:" + startId);
		if (intent != null) {
			// An intent without the extra yields "wakeLockIdx0", a tag that startWithWakeLock
			// never acquires.
			WakeLockManager.release("wakeLockIdx" + intent.getIntExtra("wake_lock_idx", 0));
		}
		// With START_STICKY the system may restart the service with a null intent, which the check
		// above skips.
		return Service.START_STICKY;
	}

	@Override
	public final boolean onUnbind(Intent intent) {
		Log.d("unbind to:" + AppInfo.getAppName(getApplicationContext()) + " from:package:" + intent.getPackage());
		boolean value = super.onUnbind(intent);
		// サービスを再開。PPSDKのバッググランドタスクを実行できるようにする
		ServiceController.getInstance(this).resume();
		return value;
	}
}
