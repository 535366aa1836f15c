package jp.pp.android.backgroundtask;

import android.content.Context;

import jp.pp.android.tccm.common.PreferenceHelper;

public final class ServiceController {

	private static ServiceController instance;

	private static Object lock = new Object();

	/**
	 * Enabled
	 */
	private boolean enabled = false;
	
	/**
	 * Set while the service must be kept running regardless of the enabled state
	 */
	private boolean paused = false;

	/**
	 * Context
	 */
	private Context context;

	private ServiceController(Context context) {
		this.context = context;
		enabled = "1".equals(PreferenceHelper.getString(context,
				"service.controller.prf", "service.start"));
		if (enabled) {
			TCCMService.startWithWakeLock(context);
		}
	}

	public static ServiceController getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new ServiceController(context);
			} else {
				instance.context = context;
			}
			return instance;
		}
	}

	/**
	 * Enable service, persist the state and start it
	 */
	public final void enable() {
		synchronized (lock) {
			enabled = true;
			PreferenceHelper.putString(context, "service.controller.prf",
					"service.start", "1");
			TCCMService.startWithWakeLock(context);
		}
	}

	/**
	 * Disable service, persist the state and stop it unless kept running
	 */
	public final void disable() {
		synchronized (lock) {
			enabled = false;
			PreferenceHelper.putString(context, "service.controller.prf",
					"service.start", "0");
			if (!paused) {
				TCCMService.stopTccmService(context);
			}
		}
	}

	/**
	 * Keep the service running (ignore service enable/disable state)
	 */
	public final void pause() {
		synchronized (lock) {
			paused = true;
		}
	}

	/**
	 * Use the service enable/disable state again, stop the service if disabled
	 */
	public final void resume() {
		synchronized (lock) {
			paused = false;
			if (!enabled) {
				TCCMService.stopTccmService(context);
			}
		}
	}

}
