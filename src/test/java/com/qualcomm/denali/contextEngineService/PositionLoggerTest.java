/*
 * Robolectric test of PositionLogger. The logger is initialised without a database adapter,
 * configured for a 30-minute interval with a 1-minute pad, and watched by an observer that records
 * every message in order. fix() delivers locations through the shadow LocationManager, and
 * loggedTimes() reads the vupositionlog file back with PositionLogReader. The tests cover dropping
 * a location that comes too soon, purging when the retention is set, and a file whose record
 * cannot be read.
 */
package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;

import java.io.DataOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Position fixes from the platform go to the vupositionlog file and leave it after their retention. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class PositionLoggerTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private Application app;
	private PositionLogger logger;
	private final List<Object> messages = new ArrayList<Object>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LocationFactory.createDefaultFactory(app);
		logger = new PositionLogger();
		logger.init(app, null);
		// fixMS is 30 minutes and fixPadMS is 1 minute.
		logger.setConfig(new String[][] { { "fixMS", "1800000" }, { "fixPadMS", "60000" } });
		// The messages are kept in arrival order, so the first and last can be checked.
		logger.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object message) {
				messages.add(message);
			}
		});
		logger.start();
	}

	@After
	public void tearDown() {
		logger.stop();
		LocationFactory.close();
	}

	private void fix(double lat, double lon, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(time);
		// the platform spaces deliveries by the requested interval
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Long> loggedTimes() {
		List<Long> times = new ArrayList<Long>();
		PositionLogReader.PositionLocationFromFile log = PositionLogReader.getLocations(app);
		while (log.hasNext()) {
			// Each entry is the epoch-millisecond time set on the location, not when it was
			// delivered.
			times.add(log.next().location().getTime());
		}
		return times;
	}

	@Test
	public void fixesAreLoggedAndPurgedAfterTheirRetention() {
		long now = System.currentTimeMillis();
		fix(35.0, 139.0, now - 40 * DAY);
		fix(35.001, 139.001, now - 40 * DAY + 10 * 60 * 1000L); // sooner than the fix interval: dropped
		fix(35.002, 139.002, now - 1000L);
		List<Long> times = loggedTimes();
		assertEquals(2, times.size());
		assertEquals(now - 40 * DAY, (long) times.get(0));
		PositionLocation first = PositionLogReader.getLocations(app).next();
		assertEquals(35.0, first.location().getLatitude(), 1e-9);
		assertEquals(139.0, first.location().getLongitude(), 1e-9);

		// a 30-day retention (set anew) purges the 40-day-old fix at once
		logger.setConfig(new String[][] { { "fileTimeWindow", "864000000" } });
		// Only the location 1000 ms old remains.
		assertEquals(1, loggedTimes().size());
		assertEquals(now - 1000L, (long) loggedTimes().get(0));
		// The purge leaves no vupositionlog.tmp file behind.
		assertFalse(app.getFileStreamPath("vupositionlog.tmp").exists());
		assertEquals(PositionLogger.msg_LocationFileFixPurged, messages.get(messages.size() - 1));
		assertEquals(PositionLogger.msg_LocationFixReceived, messages.get(0));
	}

	@Test
	public void aCorruptRecordEndsTheLogForTheNextLogger() throws Exception {
		// Writes one record by hand: a long time, two doubles for latitude and longitude, a float
		// and an int, then a string in DataOutputStream.writeUTF layout, a 2-byte length of 1
		// followed by its byte.
		DataOutputStream out = new DataOutputStream(app.openFileOutput("vupositionlog", Context.MODE_PRIVATE));
		out.writeLong(1000L);
		out.writeDouble(35.0);
		out.writeDouble(139.0);
		out.writeFloat(10f);
		out.writeInt(0);
		out.writeShort(1);
		out.writeByte(0xFF); // a provider name that is not modified UTF-8
		out.close();
		// After a new logger's init, the reader yields no entries at all, so even the fields that
		// were readable are not returned.
		new PositionLogger().init(app, null);
		assertEquals(0, loggedTimes().size());
	}
}
