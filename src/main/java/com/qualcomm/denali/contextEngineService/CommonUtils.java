package com.qualcomm.denali.contextEngineService;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.TimeZone;

/**
 * Helpers shared by the query plugins: mapping a location to its point of interest, SQL range
 * conditions and time-of-week arithmetic.
 */
public final class CommonUtils {
	public static final Logger LOG = LoggerFactory.getLogger(CommonUtils.class);

	private CommonUtils() {
	}

	/**
	 * The clusterId of the point of interest whose bounds contain the location (the one with the
	 * most points if several do), or -1 if none does.
	 */
	public static int POIToClusterId(DenaliDBAdapter dbAdapter, DenaliLocation location) {
		int clusterId = -1;
		Cursor cursor = null;
		try {
			cursor = dbAdapter._database.rawQuery(
					"SELECT clusterId FROM VUInferenceEngineClusters"
					+ " WHERE \"right\">=? AND \"left\"<=? AND top>=? AND bottom<=? ORDER BY N DESC LIMIT 1",
					new String[] { Double.toString(location.dLongitude), Double.toString(location.dLongitude),
							Double.toString(location.dLatitude), Double.toString(location.dLatitude) });
			if (cursor.moveToFirst()) {
				clusterId = cursor.getInt(0);
			}
		} catch (SQLiteException e) {
			LOG.error("Error looking up the point of interest", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return clusterId;
	}

	/** Condition: column lies within the range held by the two columns range[0] and range[1]. */
	public static String GetQueryStringRangeIsInDB(String[] range, String column) {
		return "(" + column + ">=" + range[0] + " AND " + column + "<=" + range[1] + ")";
	}

	/** Condition: column lies within [range[0], range[1]]. */
	public static String GetQueryStringDBIsInRange(String column, long[] range) {
		return "(" + column + ">=" + range[0] + " AND " + column + "<=" + range[1] + ")";
	}

	/** Condition: the range held by columns[0]..columns[1] overlaps the range other[0]..other[1]. */
	public static String GetRangeQueryString(String[] columns, String[] other) {
		return "(" + columns[0] + "<=" + other[1] + " AND " + columns[1] + ">=" + other[0] + ")";
	}

	/** Condition: the range held by columns[0]..columns[1] overlaps [range[0], range[1]]. */
	public static String GetRangeQueryString(String[] columns, Long[] range) {
		return GetRangeQueryString(columns, new String[] { range[0].toString(), range[1].toString() });
	}

	/** The window's start and end, in seconds into the week. */
	public static void DenaliTimeWindowToSeconds(DenaliTimeWindow timeWindow, long[] bounds) {
		bounds[0] = timeWindow.nStartSecondOfWeek;
		bounds[1] = timeWindow.nEndSecondOfWeek;
	}

	/** Seconds into the local week (from Sunday 00:00) of an epoch time in seconds. */
	public static long GetTOW(long epochSeconds) {
		long local = epochSeconds + TimeZone.getDefault().getOffset(epochSeconds * 1000L) / 1000;
		// 1 January 1970 was a Thursday, four days after the week's start.
		long tow = (local + 4 * 24 * 60 * 60) % DenaliTimeWindow.SECONDS_PER_WEEK;
		return tow < 0 ? tow + DenaliTimeWindow.SECONDS_PER_WEEK : tow;
	}
}
