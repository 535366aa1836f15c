/*
 * Robolectric test that writes a synthetic week of location records straight into vupositionlog
 * and adds a two-hour charging interval to ChargingStateTable. It then runs VUInferenceEngine.Run
 * once. PointsOfInterestQueryImpl reads the results back: the clusters, their visits, a
 * time-window query, point details and the charge time of each cluster. The week starts on a local
 * Sunday about two weeks back, so all records lie in the past.
 */
package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;

import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationAndroidImpl;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;
import com.qualcomm.denali.cxsinterface.PointOfInterestInfo;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;

import java.io.DataOutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The inference engine clusters a logged week into points of interest with their visits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class VUInferenceEngineTest {
	private static final double[] HOME = { 35.6586, 139.7454 };
	private static final double[] WORK = { 35.6812, 139.7671 };
	private static final long HOUR = 3600L;
	/**
	 * Seconds since Sunday midnight: 86400 + 36000 = 122400.
	 */
	private static final int MONDAY_10_TO_11 = 24 * 3600 + 10 * 3600;

	private Application app;
	private DenaliDBAdapter adapter;
	private long sunday; // epoch seconds, local midnight
	private DataOutputStream log;
	/**
	 * A counter that shifts each record slightly. Latitude uses it before the increment, giving
	 * offsets of 0, 1 or 2 × 0.0002; longitude uses it after, giving 0 or -0.0002. The spread
	 * therefore stays within 0.0004 degrees.
	 */
	private int jitter;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		adapter = new DenaliDBAdapter(app, new DenaliDBNotifier() {
			@Override
			public void DatabaseChanged(String tableName) {
			}
		}).open();
		Calendar calendar = Calendar.getInstance();
		// Setting DAY_OF_WEEK moves within that calendar week, so the chosen Sunday stays about
		// two weeks back and all seven logged days end before now.
		calendar.add(Calendar.DAY_OF_MONTH, -14);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		sunday = calendar.getTimeInMillis() / 1000;
	}

	@After
	public void tearDown() {
		adapter.close();
	}

	// fixes every 30 minutes at a place, from..to hours after sunday (both included)
	private void stay(double[] place, long fromHour, long toHour) throws Exception {
		// Records are spaced 1800 s apart and both ends are included. For example, 9..18 hours
		// gives 19 records.
		for (long t = sunday + fromHour * HOUR; t <= sunday + toHour * HOUR; t += HOUR / 2) {
			fix(place[0] + (jitter++ % 3) * 0.0002, place[1] - (jitter % 2) * 0.0002, t);
		}
	}

	private void fix(double lat, double lon, long seconds) throws Exception {
		LocationAndroidImpl location = new LocationAndroidImpl("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(seconds * 1000L);
		// Appended to the open log stream in LocationSerialHelper's record format; log must be
		// opened first.
		new LocationSerialHelper(new PositionLocation(location)).writeData(log);
	}

	@Test
	public void clustersALoggedWeekIntoPointsOfInterestWithVisits() throws Exception {
		log = new DataOutputStream(app.openFileOutput("vupositionlog", Context.MODE_PRIVATE));
		for (int day = 0; day < 7; day++) {
			long h = day * 24;
			// Day 0 is Sunday and day 6 is Saturday.
			if (day == 0 || day == 6) {
				stay(HOME, h, h + 23);
			} else {
				stay(HOME, h, h + 8);
				// The 08:30 and 18:30 records lie between the two places.
				fix(35.67, 139.76, sunday + (h + 8) * HOUR + 1800); // on the way: no place
				stay(WORK, h + 9, h + 18);
				fix(35.665, 139.75, sunday + (h + 18) * HOUR + 1800);
				stay(HOME, h + 19, h + 23);
			}
		}
		log.close();
		// charging on Tuesday 01:00 to 03:00, at home
		DBUtil.recreate(adapter._database, "ChargingStateTable", DenaliContextEngineConstants.ChargingStateTableSchema);
		// sunday + 49 h is Tuesday 01:00 with state 1, and sunday + 51 h is Tuesday 03:00 with
		// state 0.
		adapter._database.execSQL("INSERT INTO ChargingStateTable VALUES (" + (sunday + 49 * HOUR) + ", 1)");
		adapter._database.execSQL("INSERT INTO ChargingStateTable VALUES (" + (sunday + 51 * HOUR) + ", 0)");

		VUInferenceEngine engine = new VUInferenceEngine();
		engine.init(app, adapter);
		assertTrue(engine.Run());

		PointsOfInterestQueryImpl queries = new PointsOfInterestQueryImpl();
		queries.init(app, adapter);
		PointsOfInterestQueryResult top = queries.GetTopPointsOfInterest(
				DenaliContextEngineServiceConstants.AnyTimeWindow, 0, 3, -1);
		// Home has 47 records on each weekend day and 26 on each weekday, 224 in all, against
		// work's 95, so home ranks first.
		assertEquals(2, top.results.length);
		PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord home = top.results[0];
		PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord work = top.results[1];
		assertEquals(HOME[0], home.Centroid.dLatitude, 0.001);
		assertEquals(WORK[1], work.Centroid.dLongitude, 0.001);
		// Five weekdays times 19 records from 09:00 to 18:00.
		assertEquals(5 * 19, work.numPoints);
		assertTrue(home.topLeft.dLatitude >= home.bottomRight.dLatitude);

		// one visit a weekday at work, 09:00 to 18:00
		PointOfInterestInfo.PointOfInterestVisit[] visits = queries.getPointOfInterestVisits(work.id);
		assertEquals(5, visits.length);
		for (PointOfInterestInfo.PointOfInterestVisit visit : visits) {
			assertEquals(9 * 3600, visit.getEndTimeOfWeek() - visit.getStartTimeOfWeek());
			// The start taken modulo a day is 32400, which is 09:00.
			assertEquals(9 * 3600, visit.getStartTimeOfWeek() % (24 * 3600));
		}
		// at home from Sunday 00:00 until Monday 08:00, then each evening until the next morning
		assertEquals(6, queries.getPointOfInterestVisits(home.id).length);

		// Monday 10:00 to 11:00 is spent at work only
		PointsOfInterestQueryResult monday = queries.GetTopPointsOfInterest(
				new DenaliTimeWindow(MONDAY_10_TO_11, MONDAY_10_TO_11 + 3600), 0, 3, -1);
		assertEquals(1, monday.results.length);
		assertEquals(work.id, monday.results[0].id);

		PointOfInterestInfo details = queries.GetPointOfInterestDetails(new DenaliLocation(HOME[0], HOME[1]));
		assertEquals(0, details.nStatus);
		assertEquals(home.numPoints, details.nNumPoints);
		// A status of 2 comes back for a location far from either cluster.
		assertEquals(2, queries.GetPointOfInterestDetails(new DenaliLocation(35.0, 135.0)).nStatus);

		// two hours charging at home, none at work
		assertEquals(7200, DatabaseUtils.longForQuery(adapter._database,
				"SELECT chargeTime FROM VUInferenceEngineClusters WHERE clusterId=?", new String[] { "" + home.id }));
		assertEquals(0, DatabaseUtils.longForQuery(adapter._database,
				"SELECT chargeTime FROM VUInferenceEngineClusters WHERE clusterId=?", new String[] { "" + work.id }));
	}
}
