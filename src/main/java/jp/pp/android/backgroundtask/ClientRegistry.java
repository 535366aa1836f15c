package jp.pp.android.backgroundtask;

import android.content.Context;

import java.util.HashSet;

public final class ClientRegistry {
	
	/**
	 * single instance
	 */
	private static ClientRegistry instance;

	/**
	 * lock object
	 */
	private static Object lock = new Object();

	/**
	 * context
	 */
	private Context context;

	/**
	 * set of active clients identified by package name
	 */
	private final HashSet<String> clients = new HashSet<String>();

	/**
	 * constructor
	 */
	private ClientRegistry(Context context) {
		this.context = context;
	}

	/**
	 * get single instance
	 */
	public static ClientRegistry getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new ClientRegistry(context);
			} else {
				instance.context = context;
			}
			return instance;
		}
	}

	/**
	 * stop service if not in use
	 */
	private void stopIfIdle() {
		synchronized (lock) {
			if (JobType.getInstance(context).activeCount() != 0) {
				// active job types
				return;
			}
			if (!clients.isEmpty()) {
				// active client sessions
				return;
			}
			ServiceController.getInstance(context).disable();
		}
	}

	/**
	 * register job type id and enable service
	 */
	public final void acquireById(int jobType) {
		synchronized (lock) {
			JobType.getInstance(context).acquire(jobType);
			ServiceController.getInstance(context).enable();
		}
	}

	/**
	 * release job type id and stop service if idle
	 */
	public final void releaseById(int jobType) {
		JobType.getInstance(context).release(jobType);
		stopIfIdle();
	}

	/**
	 * register default job type and enable service
	 */
	public final void acquireDefault() {
		synchronized (lock) {
			JobType.getInstance(context).acquire(JobType.defaultType);
			ServiceController.getInstance(context).enable();
		}
	}

	/**
	 * release default job type and stop service if idle
	 */
	public final void releaseDefault() {
		JobType.getInstance(context).release(JobType.defaultType);
		stopIfIdle();
	}

	/**
	 * add client identified by package name
	 */
	public final void addClient(String clientID) {
		synchronized (lock) {
			if (clients.contains(clientID)) {
				return;
			}
			if (clients.isEmpty()) {
				// start service
				TCCMService.startWithWakeLock(context);
			}
			clients.add(clientID);
			WakeLockManager.acquire(context, clientID);
		}
	}

	/**
	 * remove client identified by package name
	 */
	public final void removeClient(String clientID) {
		synchronized (lock) {
			if (!clients.contains(clientID)) {
				return;
			}
			clients.remove(clientID);
			if (clients.isEmpty()) {
				// stop if idle
				if (JobType.getInstance(context).activeCount() == 0) {
					stopIfIdle();
				}
			}
			WakeLockManager.release(clientID);
		}
	}

}
