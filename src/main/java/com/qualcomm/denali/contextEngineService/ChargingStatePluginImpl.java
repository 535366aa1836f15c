package com.qualcomm.denali.contextEngineService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.BatteryManager;

import com.qualcomm.denali.cxsinterface.DenaliLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Vector;

/**
 * Logs each change of the charging state into ChargingStateTable (purged after retentionDays,
 * at most maxEntries rows kept), for the inference engine's charge time at each point of
 * interest.
 */
public class ChargingStatePluginImpl implements DenaliContextEnginePlugin {
	public static final Logger LOG = LoggerFactory.getLogger(ChargingStatePluginImpl.class);
	public static final String COMPONENT_NAME = "ChargingStatePlugin";

	private Context context;
	private DenaliDBAdapter dbAdapter;
	private final ChargingStatePurgeTask purgeTask = new ChargingStatePurgeTask();
	private boolean running;

	private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			logState(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()));
		}
	};

	@Override
	public void init(Context context, DenaliDBAdapter adapter) {
		this.context = context;
		this.dbAdapter = adapter;
		purgeTask.dbAdapter = adapter;
		purgeTask.retentionDays = 30;
		purgeTask.maxEntries = 10000;
		String version = dbAdapter.getComponentVersion(COMPONENT_NAME);
		if (version == null || !version.equals("1.0.0a1")) {
			DBUtil.recreate(dbAdapter._database, "ChargingStateTable", DenaliContextEngineConstants.ChargingStateTableSchema);
		}
		dbAdapter.recordComponentVersion(COMPONENT_NAME, "1.0.0a1");
	}

	/** Keys retentionDays and maxEntries. */
	@Override
	public void setConfig(String[][] config) {
		for (String[] entry : config) {
			String key = entry[0].trim();
			if ("retentionDays".equals(key)) {
				purgeTask.retentionDays = Integer.parseInt(entry[1].trim());
			} else if ("maxEntries".equals(key)) {
				purgeTask.maxEntries = Integer.parseInt(entry[1].trim());
			}
		}
	}

	@Override
	public void start() {
		if (running) {
			return;
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		context.registerReceiver(powerReceiver, filter);
		// The sticky battery broadcast gives the state at start.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			logState(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
		}
		purgeTask.Start();
		running = true;
	}

	@Override
	public void stop() {
		if (running) {
			context.unregisterReceiver(powerReceiver);
			purgeTask.Stop();
			running = false;
		}
	}

	@Override
	public long process() {
		return purgeTask.ProcessTask();
	}

	void logState(boolean charging) {
		long now = System.currentTimeMillis() / 1000;
		DBUtil.insert(dbAdapter._database, "ChargingStateTable", new DBUtil.ContentValue[] {
				new DBUtil.ContentValue<>("timestamp", now),
				new DBUtil.ContentValue<>("charging", charging ? 1 : 0) });
		dbAdapter.updateComponentTimestamp(COMPONENT_NAME, now);
	}

	/**
	 * Reads the logged charging history and works out how long the device charged while at a
	 * point of interest.
	 */
	public static final class ChargingStateQueryServiceHelper {

		/** A change of state at nTime (epoch seconds). */
		public static final class ChargeEvent {
			public final int nTime;
			public final boolean bCharging;

			public ChargeEvent(int time, boolean charging) {
				this.nTime = time;
				this.bCharging = charging;
			}
		}

		/** Epoch seconds. */
		public static final class TimeInterval {
			public int nStartTime;
			public int nEndTime;
		}

		public static final class ChargeTime {
			public int nChargingSeconds;
		}

		private ChargingStateQueryServiceHelper() {
		}

		/** The logged changes, oldest first; empty when nothing was logged. */
		public static Vector<ChargeEvent> CacheChargeStateHistory(DenaliDBAdapter dbAdapter) {
			Vector<ChargeEvent> history = new Vector<ChargeEvent>();
			Cursor cursor = null;
			try {
				cursor = dbAdapter._database.rawQuery(
						"SELECT timestamp, charging FROM ChargingStateTable ORDER BY timestamp", null);
				while (cursor.moveToNext()) {
					history.add(new ChargeEvent(cursor.getInt(0), cursor.getInt(1) != 0));
				}
			} catch (SQLiteException e) {
				// no charging state has been logged (the plugin is not configured)
				LOG.warn("No charging state history: {}", e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return history;
		}

		/** From the first to the last logged change, or null without history. */
		public static TimeInterval GetObservedDataRange(Vector<ChargeEvent> history) {
			if (history.isEmpty()) {
				return null;
			}
			TimeInterval interval = new TimeInterval();
			interval.nStartTime = history.firstElement().nTime;
			interval.nEndTime = history.lastElement().nTime;
			return interval;
		}

		/**
		 * Seconds within the interval during which the device was charging and visiting the point
		 * of interest that contains the location.
		 */
		public static ChargeTime CalculateChargeTimeAtPOI(Vector<ChargeEvent> history, DenaliDBAdapter dbAdapter,
				TimeInterval interval, DenaliLocation location) {
			ChargeTime chargeTime = new ChargeTime();
			int clusterId = CommonUtils.POIToClusterId(dbAdapter, location);
			if (clusterId < 0) {
				return chargeTime;
			}
			Vector<int[]> visits = new Vector<int[]>();
			Cursor cursor = dbAdapter._database.rawQuery(
					"SELECT startTime, endTime FROM VUInferenceEngineDurations WHERE clusterId=?",
					new String[] { Integer.toString(clusterId) });
			while (cursor.moveToNext()) {
				visits.add(new int[] { cursor.getInt(0), cursor.getInt(1) });
			}
			cursor.close();

			for (int i = 0; i < history.size(); i++) {
				ChargeEvent event = history.get(i);
				if (!event.bCharging) {
					continue;
				}
				// charging lasts until the next change, or to the interval's end
				long start = Math.max(event.nTime, interval.nStartTime);
				long end = (i + 1 < history.size()) ? history.get(i + 1).nTime : interval.nEndTime;
				end = Math.min(end, interval.nEndTime);
				for (int[] visit : visits) {
					long overlap = Math.min(end, visit[1]) - Math.max(start, visit[0]);
					if (overlap > 0) {
						chargeTime.nChargingSeconds += overlap;
					}
				}
			}
			return chargeTime;
		}
	}
}
