/*
 * Robolectric test that grants the Bluetooth permissions, opens a DenaliDBAdapter with a notifier
 * that does nothing, creates the Android Bluetooth manager and starts a BluetoothLogger. The test
 * triggers a scan through process(), then sends found and connection broadcasts through
 * broadcast(). It checks the row counts of the three Bluetooth tables and the top-N results that
 * BluetoothDevicesQueryImpl reads from the same adapter. tearDown undoes setup in reverse: logger,
 * then manager, then database.
 */
package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothManager;
import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothManagerAndroidImpl;
import com.qualcomm.denali.cxsinterface.BluetoothDevicesQueryResult;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Bluetooth scans and connections go to the Bluetooth tables, and the top-N queries count them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class BluetoothLoggerTest {
	private Application app;
	private DenaliDBAdapter adapter;
	private BluetoothLogger logger;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adapter = new DenaliDBAdapter(app, new DenaliDBNotifier() {
			@Override
			public void DatabaseChanged(String tableName) {
			}
		}).open();
		// The Android manager is created before the logger's init and is released in tearDown
		// through BluetoothManager.close().
		BluetoothManagerAndroidImpl.createNewManager(app);
		logger = new BluetoothLogger();
		logger.init(app, adapter);
		// 1800000 ms is a 30-minute logging interval.
		logger.setConfig(new String[][] { { "logIntervalMS", "1800000" } });
		logger.start();
	}

	@After
	public void tearDown() {
		logger.stop();
		BluetoothManager.close();
		adapter.close();
	}

	/**
	 * Builds the device from the default adapter and names it through its shadow. It attaches an
	 * RSSI of -60 and then sends the intent, so each call stands for one event from the platform.
	 */
	private void broadcast(String action, String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		Intent intent = new Intent(action);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		intent.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
		app.sendBroadcast(intent);
		// Broadcasts are queued on the main looper, so without this idle no receiver would run
		// before the database assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scansAndConnectionsAreLoggedAndCounted() {
		// the first process() runs a scan at once
		BluetoothAdapter.getDefaultAdapter().enable();
		// Besides starting discovery, process() returns a time that lies after now.
		assertTrue(logger.process() > System.currentTimeMillis());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

		broadcast(BluetoothDevice.ACTION_FOUND, "00:11:22:33:44:55", "headset");
		broadcast(BluetoothDevice.ACTION_FOUND, "00:11:22:33:44:55", "headset");
		broadcast(BluetoothDevice.ACTION_FOUND, "66:77:88:99:AA:BB", "car");
		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, "66:77:88:99:AA:BB", "car");
		broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, "66:77:88:99:AA:BB", "car");

		// Two distinct addresses give two info rows, and the three ACTION_FOUND broadcasts give
		// three scan rows. The connect followed by the disconnect of "car" leaves one connection
		// row whose end is not before its start.
		assertEquals(2, DatabaseUtils.queryNumEntries(adapter._database, "BluetoothInfoTable"));
		assertEquals(3, DatabaseUtils.queryNumEntries(adapter._database, "BluetoothScanTable"));
		assertEquals(1, DatabaseUtils.queryNumEntries(adapter._database, "BluetoothConnectionTable",
				"connectionEnd>=connectionStart"));

		BluetoothDevicesQueryImpl queries = new BluetoothDevicesQueryImpl();
		queries.init(app, adapter);
		BluetoothDevicesQueryResult scanned = queries.GetTopBluetoothDevicesByTimesScanned(
				DenaliContextEngineServiceConstants.AnyPOI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5);
		// The headset was found twice and the car once, so the headset ranks first with a count of
		// 2.
		assertEquals(2, scanned.results.length);
		assertEquals("00:11:22:33:44:55", scanned.results[0].address);
		assertEquals("headset", scanned.results[0].name);
		assertEquals(2, scanned.results[0].count);
		assertTrue(scanned.nTimeStamp > 0);
		BluetoothDevicesQueryResult connected = queries.GetTopBluetoothDevicesByTimesConnected(
				DenaliContextEngineServiceConstants.AnyPOI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5);
		// Only "car" had an ACL connection, so it is the single connected result.
		assertEquals(1, connected.results.length);
		assertEquals("car", connected.results[0].name);
	}
}
