/*
 * Runs the context engine on its own looper thread named "Denali", started either by the Android
 * service lifecycle or by startWithoutService. That thread's handler creates the task on message 1
 * and then marks the service ready. Public plugin calls block until ready and post their work as
 * message 2 Runnables, so calls into the task run on that thread. The configuration fills and
 * empties the plugins map as plugins start and stop, and getPlugin reads it by class name.
 */
package com.qualcomm.denali.contextEngineService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DenaliContextEngineService extends Service implements Runnable {
    public static final Logger LOG = LoggerFactory.getLogger(DenaliContextEngineService.class);
    
	public class LocalBinder extends Binder {
		private DenaliContextEngineService service;

		public LocalBinder () {
			this.service = DenaliContextEngineService.this;
		}
		
		public DenaliContextEngineService getService() {
			return service;
		}
	}

	Context context;

	private final LocalBinder binder = new LocalBinder();

	DenaliContextEngineTask task;
	private Looper looper;
	private Handler handler;
	private boolean ready;
	private final HashMap<String, DenaliContextEnginePlugin> plugins = new HashMap<String, DenaliContextEnginePlugin>();

	public void disablePlugins(final List<String> plugins) {
		waitUntilReady();
		runOnDenaliThread(new Runnable() {
			@Override
			public void run() {
				task.disablePlugins(plugins);
			}
		});
	}
	
	public void disablePluginsAndDropDatabase(final List<String> plugins) {
		waitUntilReady();
		runOnDenaliThread(new Runnable() {
			@Override
			public void run() {
				task.disablePluginsAndDropDatabase(plugins);
			}
		});	
	}

	public void enablePlugins(final List<String> plugins) {
		waitUntilReady();
		runOnDenaliThread(new Runnable() {
			@Override
			public void run() {
				task.enablePlugins(plugins);
			}
		});
	}

	public Context getContext() {
		return context;
	}

	public DenaliContextEnginePlugin getPlugin(String name) {
		return plugins.get(name);
	}

	// Blocks until the Denali thread has created the task.
	private synchronized void waitUntilReady() {
		try {
			while (!ready) {
				// wait releases the monitor so markReady can take it, and the loop guards against
				// spurious wake-ups; on interrupt the wait ends early and the interrupt flag is
				// restored for the caller.
				wait();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Called on the Denali thread once the task exists; notifyAll wakes every blocked caller.
	 */
	final synchronized void markReady() {
		ready = true;
		notifyAll();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		// When the system starts the service, the service itself serves as the context.
		context = this;
		startForeground(0, null);
		
		startLooper();
	}
	
	@Override
	public void onDestroy() {
		stopLooper();
        if (task != null) {
        	task.Stop();
        	stopForeground(false);
        }
		super.onDestroy(); 
	}
	
	@Override
	public void onLowMemory() {
		if( null != task) {
            task.OnLowMemory();
		}
		super.onLowMemory();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // We want this service to continue running until it is explicitly
		// stopped, so return sticky.
	    return START_STICKY;
	}

	@Override
	public boolean onUnbind( Intent intent) {
		return false;
	}

	public void registerPlugin(String name, DenaliContextEnginePlugin plugin) {
		plugins.put(name, plugin);
	}

	/**
	 * Body of the "Denali" thread. The looper must be prepared before the Handler is built, since
	 * a no-argument Handler binds to the current thread's looper. Message 1 is queued before
	 * loop() starts, so task creation is the first work processed.
	 */
	@Override
	public void run() {
		Looper.prepare();
		looper = Looper.myLooper();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					task = new DenaliContextEngineTask();
					task.Start(DenaliContextEngineService.this, context);
					
					markReady();
					break;
				case 2:
					((Runnable)msg.obj).run();
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
		handler.sendEmptyMessage(1);
		Looper.loop();
	}

	public void runOnDenaliThread(Runnable r) {
		waitUntilReady();
		Message message = handler.obtainMessage(2);
		message.obj = r;
		handler.sendMessage(message);
	}

	public synchronized void startLooper() {
		if (looper == null) {
			new Thread(this, "Denali").start();
		}
	}

	/**
	 * For use outside the Android service lifecycle; the application context is kept rather than
	 * the caller's, which may be shorter-lived.
	 */
	public LocalBinder startWithoutService(Context context) {
		this.context = context.getApplicationContext();
		startLooper();
		return binder;
	}
	
	public synchronized void stopLooper() {
		if (looper != null) {
			// quit() ends Looper.loop() on the Denali thread, letting run() return.
			looper.quit();
			handler = null;
		}
	}

	public void unregisterPlugin(String name) {
		plugins.remove(name);
	}
}
