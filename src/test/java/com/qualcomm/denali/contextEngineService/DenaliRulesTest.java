/*
 * Robolectric test of three rules the jobs depend on. CommonUtils.GetTOW turns epoch seconds into
 * local seconds since Sunday midnight. Contact queries keep only rows whose time of week falls
 * inside a DenaliTimeWindow. PositionLocationReceiver logs a location only when enough time has
 * passed since the last logged one, less the logger's pad. tearDown restores the default time
 * zone, which the first test changes.
 */
package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationAndroidImpl;
import com.qualcomm.denali.cxsinterface.ContactsQueryResult;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: local time of week, time-window filters, the fix interval and its pad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class DenaliRulesTest {
	/**
	 * Captured when the test instance is created, so tearDown can restore it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private DenaliDBAdapter adapter;

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		if (adapter != null) {
			adapter.close();
		}
	}

	/**
	 * clear() zeroes every field including milliseconds, so the result is exact. The month is
	 * Calendar's zero-based constant, and the default time zone in force at the call is used,
	 * which is why the zone is set before calling.
	 */
	private static long seconds(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		return calendar.getTimeInMillis() / 1000;
	}

	@Test
	public void timeOfWeekCountsLocalSecondsFromSunday() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		assertEquals(0, CommonUtils.GetTOW(seconds(2026, Calendar.DECEMBER, 13, 0, 0, 0))); // a Sunday
		// Monday 09:00 gives 86400 + 32400 = 118800.
		assertEquals(24 * 3600 + 9 * 3600, CommonUtils.GetTOW(seconds(2026, Calendar.DECEMBER, 14, 9, 0, 0)));
		// Saturday 23:59:59 gives 604799, the last second of the week.
		assertEquals(7 * 24 * 3600 - 1, CommonUtils.GetTOW(seconds(2026, Calendar.DECEMBER, 19, 23, 59, 59)));
	}

	@Test
	public void contactQueriesKeepToTheTimeWindow() {
		Application app = RuntimeEnvironment.getApplication();
		adapter = new DenaliDBAdapter(app, new DenaliDBNotifier() {
			@Override
			public void DatabaseChanged(String tableName) {
			}
		}).open();
		ContactsPluginImpl plugin = new ContactsPluginImpl();
		plugin.init(app, adapter);
		plugin.start();
		// The table is created with the plugin's own schema so that rows can be inserted directly.
		adapter._database.execSQL("CREATE TABLE ContactsInteractionsTable "
				+ DenaliContextEngineConstants.ContactsInteractionsTableSchema);
		// calls with contact 1 on Monday morning, with contact 2 on Monday evening
		adapter._database.execSQL("INSERT INTO ContactsInteractionsTable VALUES (1, 'a', '111', 1, 0, 118800)");
		adapter._database.execSQL("INSERT INTO ContactsInteractionsTable VALUES (2, 'b', '222', 2, 0, 154800)");
		adapter._database.execSQL("INSERT INTO ContactsInteractionsTable VALUES (2, 'b', '222', 2, 0, 155000)");

		ContactsQueryResult morning = plugin.get_contactsQueryService().GetTopContactsByNumberOfCalls(7,
				DenaliContextEngineServiceConstants.AnyPOI, new DenaliTimeWindow(115200, 122400), -1);
		assertEquals(1, morning.results.length);
		assertEquals(1L, morning.results[0].nContactId);
		ContactsQueryResult any = plugin.get_contactsQueryService().GetTopContactsByNumberOfCalls(7,
				DenaliContextEngineServiceConstants.AnyPOI, DenaliContextEngineServiceConstants.AnyTimeWindow, -1);
		assertEquals(2, any.results.length);
		// Contact 2 has two calls against one, so it ranks first.
		assertEquals(2L, any.results[0].nContactId);
		// message flags alone match no call
		assertEquals(0, plugin.get_contactsQueryService().GetTopContactsByNumberOfMessages(8,
				DenaliContextEngineServiceConstants.AnyPOI, DenaliContextEngineServiceConstants.AnyTimeWindow, -1)
				.results.length);
	}

	@Test
	public void aFixWithinThePadOfTheIntervalIsLogged() {
		Application app = RuntimeEnvironment.getApplication();
		PositionLogger logger = new PositionLogger();
		logger.context = app;
		// A pad of 60000 ms.
		logger.fixPad.setDuration(60000L);
		// The receiver feeds the logger directly, without a location service.
		PositionLocationReceiver receiver = new PositionLocationReceiver(logger);
		long t = System.currentTimeMillis();
		// Gaps are measured from the last logged location. The third location comes 1739000 ms
		// after the second and is dropped. The fourth comes 1741000 ms after the second and is
		// kept, which makes three of the four.
		for (long time : new long[] { t, t + 1770000L, t + 1770000L + 1739000L, t + 1770000L + 1741000L }) {
			LocationAndroidImpl fix = new LocationAndroidImpl("gps");
			fix.setTime(time);
			receiver.onLocationChanged(fix);
		}
		// 29.5 minutes after is within the 1-minute pad; 28:59 after is not, 29:01 is
		PositionLogReader.PositionLocationFromFile log = PositionLogReader.getLocations(app);
		int n = 0;
		while (log.hasNext()) {
			log.next();
			n++;
		}
		assertEquals(3, n);
	}
}
