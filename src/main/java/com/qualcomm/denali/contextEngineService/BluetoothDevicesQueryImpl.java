/*
 * Answers "top Bluetooth devices" queries by counting logged rows per device in either the scan
 * table or the connection table that the Bluetooth logger fills. Both public query methods
 * delegate to one private method. It builds an SQL string from an optional place filter and an
 * optional time-window filter, groups rows by device info row and sorts them by count. Each result
 * row is then turned into an address and name by a separate lookup in BluetoothInfoTable. init
 * must run first, because every query uses the database adapter it stores.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.qualcomm.denali.cxsinterface.BluetoothDevicesQueryInterface;
import com.qualcomm.denali.cxsinterface.BluetoothDevicesQueryResult;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;

public class BluetoothDevicesQueryImpl implements DenaliContextEnginePlugin,
		BluetoothDevicesQueryInterface {

	/**
	 * Picks which log is counted: SCAN counts sightings in BluetoothScanTable, CONNECTION counts
	 * sessions in BluetoothConnectionTable.
	 */
	private enum QueryType {
		SCAN, CONNECTION
	}

	/**
	 * Returns an empty result when nNumEntries is zero, null when a specific POI maps to no
	 * cluster, and otherwise at most nNumEntries devices; a negative nNumEntries removes the row
	 * limit.
	 */
	private BluetoothDevicesQueryResult queryBluetoothDevices(
			QueryType queryType, DenaliLocation POI, DenaliTimeWindow tw,
			int nNumEntries) {

		BluetoothDevicesQueryResult result = new BluetoothDevicesQueryResult();

		result.nConfidence = 1;
		result.nStatus = 0;
		// The result timestamp is the logger's last write time, read under the logger's component
		// name.
		result.nTimeStamp = m_dbAdapter.getComponentTimestamp(BluetoothLogger.COMPONENT_NAME);

		result.setResultCount(0);

		if (nNumEntries == 0) {

			return result;

		}

		int clusterId = -1;

		if (!POI.equals(DenaliContextEngineServiceConstants.AnyPOI)) {

			// A negative cluster id marks an unknown POI, which yields null, unlike the empty
			// result given for a zero count.
			clusterId = CommonUtils.POIToClusterId(m_dbAdapter, POI);

			if (clusterId < 0) {
				return null;
			}
		}

		StringBuffer from = null;

		if (queryType == QueryType.SCAN) {
			from = new StringBuffer("BluetoothScanTable");
		} else if (queryType == QueryType.CONNECTION) {
			from = new StringBuffer("BluetoothConnectionTable");
		}

		// The durations table joins only when a cluster is given; its rows are tied to log rows
		// only by the time-range condition and the clusterId match built below.
		if (clusterId >= 0) {
			from.append(",VUInferenceEngineDurations vd");
		}

		StringBuffer query = new StringBuffer("");

		if (clusterId >= 0) {

			if (queryType == QueryType.SCAN) {
				query.append("(" + CommonUtils.GetQueryStringRangeIsInDB(new String[] { "vd.startTime", "vd.endTime" }, "scanTimestamp"));
			} else if (queryType == QueryType.CONNECTION) {
				query.append("(" + CommonUtils.GetRangeQueryString(new String[] { "connectionStart", "connectionEnd" }, new String[] { "vd.startTime", "vd.endTime" }));
			}

			query.append(" AND " + "vd.clusterId=" + clusterId);
			query.append(")");
		}

		// The time-window condition is ANDed with the place condition when both exist; with
		// neither, the WHERE clause stays empty and every logged row is counted.
		if (!tw.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)) {

			long[] query_range = new long[2];
			CommonUtils.DenaliTimeWindowToSeconds(tw, query_range);

			if (query.length() > 0) {
				query.append(" AND ");
			}

			if (queryType == QueryType.SCAN) {
				query.append(CommonUtils.GetQueryStringDBIsInRange("scanTimestampTow", query_range));
			} else if (queryType == QueryType.CONNECTION) {
				query.append(CommonUtils.GetRangeQueryString(
						new String[] { "connectionStartTow", "connectionEndTow" }, new Long[] { query_range[0], query_range[1] }));
			}

		}

		StringBuffer sortOrder = new StringBuffer();

		// Descending order on column 2
		sortOrder.append("2" + " DESC");

		// For example nNumEntries 5 gives LIMIT 5, while -1 gives null and so no LIMIT clause.
		String nLimit = ((nNumEntries > 0) ? Integer.toString(nNumEntries)
				: null);

		// Grouping by infoRow makes COUNT(*) the number of scans or connections per device, and
		// sorting on that second column puts the most frequent devices first.
		String query_string = SQLiteQueryBuilder.buildQueryString(false,
				from.toString(), new String[] { "infoRow", "COUNT(*)" },
				query.toString(), "infoRow", null, sortOrder.toString(),
				nLimit);

		Cursor mainQueryCursor = null;
		Cursor infoRowRetrieverCursor = null;

		try {
			mainQueryCursor = m_dbAdapter._database.rawQuery(query_string, null);

			result.setResultCount(mainQueryCursor.getCount());
			
			int row_index = 0;

			if (mainQueryCursor.moveToFirst()) {

				// The loop ends when the cursor runs out or row_index reaches
				// result.results.length, so it never writes past the array; an info row that no
				// longer exists leaves its slot unfilled.
				do {

					infoRowRetrieverCursor = m_dbAdapter._database.query(
					    "BluetoothInfoTable",
					    null,
						String.format("rowid=%d",
								mainQueryCursor.getInt(0)), null,
						null, null, null);

					if (infoRowRetrieverCursor.moveToFirst()) {
						
						int addressColIndex = infoRowRetrieverCursor
								.getColumnIndex("address");

						int nameColIndex = infoRowRetrieverCursor
								.getColumnIndex("name");

						result.results[row_index].address = infoRowRetrieverCursor.getString(addressColIndex);			
						result.results[row_index].name = infoRowRetrieverCursor.getString(nameColIndex);
						result.results[row_index].count = mainQueryCursor.getInt(1);
						
					}

					infoRowRetrieverCursor.close();
					// Clearing the reference after close stops the finally block from closing the
					// same cursor twice.
					infoRowRetrieverCursor = null;

				} while (mainQueryCursor.moveToNext()
						&& (++row_index < result.results.length));
			}

		} catch (SQLiteException ex) {
			// On an SQL error the partly filled result is still returned rather than null.
			LOG.error("Error in bluetooth info query", ex);
		} finally {

			if (mainQueryCursor != null) {
				mainQueryCursor.close();
			}

			if (infoRowRetrieverCursor != null) {
				infoRowRetrieverCursor.close();
			}

		} // try/catch/finally

		return result;

	}

	public static final Logger LOG = LoggerFactory
			.getLogger(BluetoothDevicesQueryImpl.class);

	private DenaliDBAdapter m_dbAdapter;

	@Override
	public void init(Context context, DenaliDBAdapter dbAdapter) {
		m_dbAdapter = dbAdapter;
		m_dbAdapter.recordComponentVersion(this.getClass().toString(),
				"1.0.0a1");
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public long process() {
		return -1;
	}

	@Override
	public void setConfig(String[][] config_str) {
	}

	@Override
	public BluetoothDevicesQueryResult GetTopBluetoothDevicesByTimesConnected(
			DenaliLocation POI, DenaliTimeWindow time, int N) {

		return queryBluetoothDevices(QueryType.CONNECTION, POI, time, N);

	}

	@Override
	public BluetoothDevicesQueryResult GetTopBluetoothDevicesByTimesScanned(
			DenaliLocation POI, DenaliTimeWindow time, int N) {

		return queryBluetoothDevices(QueryType.SCAN, POI, time, N);
	}

}
