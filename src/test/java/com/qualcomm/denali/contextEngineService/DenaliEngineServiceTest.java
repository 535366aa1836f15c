/*
 * Robolectric test that starts DenaliContextEngineService in-process with startWithoutService.
 * onDenali and drain synchronise with the service's own thread, because the service does its work
 * there. The test checks which plugins the config starts, the ProcessPlugins and heartbeat alarms,
 * a charging purge whose query fails, and how enabling, disabling and dropping the database
 * reconfigure the plugins. It reads the "Denali" database through separate connections.
 */
package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The engine service: its Denali thread reads the config asset and runs and reconfigures the plugins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class DenaliEngineServiceTest {
	private static final String PKG = "com.qualcomm.denali.contextEngineService.";

	private Application app;
	private DenaliContextEngineService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the in-process start that DenaliServiceWrapper.connectToDenaliService uses
		service = new DenaliContextEngineService();
		service.startWithoutService(app);
	}

	@After
	public void tearDown() {
		service.stopLooper();
		LocationFactory.close();
	}

	// Runs on the Denali thread after everything queued there before it.
	private <T> T onDenali(final Callable<T> work) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final CountDownLatch done = new CountDownLatch(1);
		service.runOnDenaliThread(new Runnable() {
			@Override
			public void run() {
				try {
					result.set(work.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					done.countDown();
				}
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return result.get();
	}

	// Waits until the work queued on the Denali thread, and the work that queues, is done.
	private void drain() throws Exception {
		for (int i = 0; i < 2; i++) {
			onDenali(new Callable<Void>() {
				@Override
				public Void call() {
					return null;
				}
			});
		}
	}

	/**
	 * Opens a second connection to the engine's "Denali" file, which the caller must close.
	 */
	private SQLiteDatabase database() {
		return SQLiteDatabase.openDatabase(app.getDatabasePath("Denali").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private long count(String table) {
		SQLiteDatabase db = database();
		long n = DatabaseUtils.queryNumEntries(db, table);
		db.close();
		return n;
	}

	@Test
	public void startsConfiguredPluginsAndSchedulesTheirProcessing() throws Exception {
		drain();
		for (String name : new String[] { "PositionLogger", "ChargingStatePluginImpl", "VUInferenceEngine",
				"BluetoothLogger", "ContactsPluginImpl", "PointsOfInterestQueryImpl", "BluetoothDevicesQueryImpl",
				"WIFIAccessPointsQueryImpl" }) {
			assertNotNull(name, service.getPlugin(PKG + name));
		}
		assertNull("disabled in the config", service.getPlugin(PKG + "ExamplePluginImpl"));
		// the plugins registered in the Denali database
		SQLiteDatabase db = database();
		assertEquals("1.0.0a1", DatabaseUtils.stringForQuery(db,
				"SELECT version FROM DataLoggerInfoTable WHERE component_name=?", new String[] { "VUInferenceEngine" }));
		db.close();
		// processing asked for its next run with an alarm at least 30 minutes away
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// 1800000 ms is 30 minutes, and 60000 ms of slack allows for time that passed before
		// scheduling.
		assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 1800000L - 60000L);
		// The action is the package name followed by a fixed suffix.
		assertEquals(app.getPackageName() + ".com.qualcomm.denali.ContextEngineService.ProcessPlugins",
				shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void theHeartbeatAlarmReachesItsDeclaredReceiver() throws Exception {
		drain();
		// Called directly once startup has drained. The heartbeat alarm is then found among all
		// scheduled alarms by its AlarmReceiver component.
		service.task.StartHeartbeat();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent heartbeat = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (new ComponentName(app, AlarmReceiver.class).equals(intent.getComponent())) {
				heartbeat = intent;
			}
		}
		assertNotNull(heartbeat);
		// the device hands an explicit broadcast only to a receiver that the manifest declares
		assertEquals(1, app.getPackageManager().queryBroadcastReceivers(heartbeat, 0).size());
	}

	@Test
	public void aChargingPurgeWhoseQueryFailsReportsTheFailure() throws Exception {
		drain();
		final ChargingStatePurgeTask purge = new ChargingStatePurgeTask();
		// The purge gets its own adapter with a null notifier. Dropping ChargingStateTable makes
		// the purge's query fail.
		purge.dbAdapter = new DenaliDBAdapter(app, null).open();
		purge.dbAdapter._database.execSQL("DROP TABLE ChargingStateTable");
		// false asks for a retry; nothing is thrown from the task
		assertFalse(onDenali(purge::Run));
		purge.dbAdapter.close();
	}

	@Test
	public void enablingDisablingAndDroppingReconfigureTheEngine() throws Exception {
		String logger = PKG + "BluetoothLogger";
		String example = PKG + "ExamplePluginImpl";
		String positions = PKG + "PositionLogger";

		// Both calls take effect only on the Denali thread, which is why drain follows.
		service.enablePlugins(Arrays.asList(example));
		service.disablePlugins(Arrays.asList(logger));
		drain();
		assertNotNull(service.getPlugin(example));
		assertNull(service.getPlugin(logger));
		// A disabled plugin is stored in DENALI_PREFERENCES under its full class name; the default
		// true is read when the key is absent.
		assertFalse(app.getSharedPreferences("DENALI_PREFERENCES", 0).getBoolean(logger, true));

		service.enablePlugins(Arrays.asList(logger));
		drain();
		DenaliContextEnginePlugin bluetooth = service.getPlugin(logger);
		assertNotNull(bluetooth);
		SQLiteDatabase db = database();
		// Writes a row so that the drop below can be seen to clear it.
		db.execSQL("INSERT INTO BluetoothInfoTable (address, name) VALUES ('00:11:22:33:44:55', 'headset')");
		db.close();

		service.disablePluginsAndDropDatabase(Arrays.asList(positions));
		drain();
		assertNull(service.getPlugin(positions));
		// the others start anew on a new, empty database
		assertNotNull(service.getPlugin(logger));
		// A different instance shows the logger was created again, not kept.
		assertNotSame(bluetooth, service.getPlugin(logger));
		assertEquals(0, count("BluetoothInfoTable"));
		// DataLoggerInfoTable is filled again on the new database, while the Bluetooth table stays
		// empty.
		assertTrue(count("DataLoggerInfoTable") > 0);
	}
}
