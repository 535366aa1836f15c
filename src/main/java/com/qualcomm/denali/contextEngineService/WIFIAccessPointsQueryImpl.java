package com.qualcomm.denali.contextEngineService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;
import com.qualcomm.denali.cxsinterface.WIFIAccessPointsQueryInterface;
import com.qualcomm.denali.cxsinterface.WifiAccessPointsQueryResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Query implementation class for interface {@link WIFIAccessPointsQueryInterface}
 * <br>
 * This interface provides query interface for querying WIFI access points Connected or scanned.
 * <br>Following APIs are provided:
 * 
 * <br> <code><b>GetTopWifiAccessPointsByTimesConnected(DenaliLocation POI, DenaliTimeWindow timeWnd, int nMax)</b></code>
 * <br><code>     Queries WIFI connection records for top WIFI access points connected within the request time window.</code>
 * <br><br>
 * <br><code><b>GetTopWifiAccessPointsByTimesScanned(DenaliLocation POI, DenaliTimeWindow timeWnd, int nMax)</b></code>
 * <br><code>     Queries WIFI scan time records for top WIFI access points scanned within the request time window.</code>
 * 
 */
public class WIFIAccessPointsQueryImpl implements DenaliContextEnginePlugin, WIFIAccessPointsQueryInterface{
	public static final Logger LOG = LoggerFactory.getLogger(WIFIAccessPointsQueryImpl.class); 
	private DenaliDBAdapter dbAdapter;
	
	@Override
	public void init(Context context, DenaliDBAdapter adapter) {
		dbAdapter= adapter;
		// The version is registered under getClass().toString(), which is "class " followed by the
		// fully qualified name.
		dbAdapter.recordComponentVersion(getClass().toString(), "1.0.0a1" );
	}

	@Override
	public void start() {
		
	}

	@Override
	public void stop() {
		
	}

	@Override
	public void setConfig(String[][] config) {
		
	}

	@Override
	public long process() {
		return -1;
	}
	
	private enum QueryType
	{
		SCAN,
		CONNECTION
	}
	
	/**
	 * Common Query function for WIFI connection/scan information retriveal
	 * @param queryType enum indicating which query - connection information or scan information - will be return
	 * @param POI Denali location representing the geographic area of interest
	 * @param timeWnd Denali timWindow represeting the time window of interest
	 * @param nMax Maximum number of WIFI entries (access points)
	 * @return The returned results take the form of a WifiAccessPointsQueryResult
	 */
	private WifiAccessPointsQueryResult queryAccessPoints(QueryType queryType, DenaliLocation POI, DenaliTimeWindow timeWnd, int nMax)
	{
        // This default is returned as-is when nMax is 0. Its timestamp comes from the WifiLogger
        // component.
        WifiAccessPointsQueryResult result = new WifiAccessPointsQueryResult();
        result.nConfidence = 1;
		result.nStatus = 0;
		result.nTimeStamp = dbAdapter.getComponentTimestamp("WifiLogger");
		result.setResultCount(0);
        
        // When nMax is 0 no query is made. A negative nMax means no row limit (see maxRecords).
        if (nMax == 0)
	    {
	        return result;
	    }
		
		int POIID = -1; 
		// AnyPOI disables the cluster filter. Any other POI must map to a cluster; otherwise null
		// is returned, which differs from an empty result.
		if (!POI.equals(DenaliContextEngineServiceConstants.AnyPOI)) {
			POIID = CommonUtils.POIToClusterId(dbAdapter, POI);
			
	        if (POIID < 0)
	        {
	            return null;
	        }
		}
		
		StringBuffer tableName = null;
		if (queryType == QueryType.SCAN)
		{
			tableName = new StringBuffer("WifiScanTable");
		}
		else if (queryType == QueryType.CONNECTION)
		{
			tableName = new StringBuffer("WifiConnectionTable");
		}
		
		// now enter SQL query
	    if (POIID >= 0) {
	    	// Joining the visit durations as vd lets the selection restrict records to times spent
	    	// in the cluster POIID.
	    	tableName.append(",VUInferenceEngineDurations vd");	    	
	    }
	    
	    StringBuffer selection = new StringBuffer("");
	    
        if (POIID >= 0) {
	    	if (queryType == QueryType.SCAN){
	    		// For scans, the scan timestamp must fall inside a visit's start and end. For
	    		// connections, the connection interval is compared with the visit interval.
	    		selection.append("("+CommonUtils.GetQueryStringRangeIsInDB(new String[]{"vd.startTime", "vd.endTime"}, "scanTimestamp"));
	    	}
	    	else if (queryType == QueryType.CONNECTION){
	    		selection.append("("+CommonUtils.GetRangeQueryString(new String[]{"connectionStart", "connectionEnd"}, new String[]{"vd.startTime", "vd.endTime"}));
	    	}
	    	selection.append(" AND vd.clusterId=" + POIID);
	    	selection.append(")");
        }	    	
	    
	    if (!timeWnd.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)) {
	    	long[] times = new long[2];
	    	// Fills times[0] and times[1] from the window. They are compared against the
	    	// time-of-week columns, not the absolute timestamps.
	    	CommonUtils.DenaliTimeWindowToSeconds(timeWnd, times);
	    	if (selection.length() > 0)
	    	{
	    		selection.append(" AND ");
	    	}
	    	
	    	if (queryType == QueryType.SCAN){
				selection.append(CommonUtils.GetQueryStringDBIsInRange("scanTimestampTow", times));
	    	}
	    	else if (queryType == QueryType.CONNECTION){
	    		selection.append(CommonUtils.GetRangeQueryString(new String[]{"connectionStartTow", "connectionEndTow"}, new Long[]{times[0], times[1]}));
	    	}
	    	
	    }
	    
	    
	    String maxRecords = (nMax > 0) ? Integer.toString(nMax) : null;
	    
	    // Column 0 (infoRow) is a WifiTable rowid and column 1 is the count. "2 DESC" sorts by
	    // that count.
	    String sqlQuery = SQLiteQueryBuilder.buildQueryString(
	                false,  // no DISTINCT keyword
	                tableName.toString(),
	                new String[] { "infoRow", "COUNT(*)" },
	                selection.toString(),
	                "infoRow",             // GROUP Clause: count per access point row
	                null, 				   // no HAVING Clause
	                "2 DESC",              // entries order by count descending
	                maxRecords);           // limiting number of entries to return to maxRecords, or no limit
	    
		Cursor cursor = null;
		Cursor wifiPointsCursor = null;
		
	    try {
	    	cursor = dbAdapter._database.rawQuery(sqlQuery,null);
        	// The loop below also stops at results.length, so no more slots are filled than the
        	// result holds.
        	result.setResultCount(cursor.getCount());
        	int nRecord = 0;
			if (cursor.moveToFirst()) {				
					do {
						// retrieve the corresponding access point information from wifi table.
						wifiPointsCursor = dbAdapter._database.query("WifiTable", 
									   null, 
									   String.format("rowid=%d",cursor.getInt(0)), 
									   null, 
									   null, 
									   null, 
									   null);
					
						// If WifiTable has no row for that rowid, this slot is left unfilled but
						// still counted.
						if (wifiPointsCursor.moveToFirst()) {
							int ADDR_COLUMN 		= wifiPointsCursor.getColumnIndex("bssid");
							int SSID_COLUMN 		= wifiPointsCursor.getColumnIndex("ssid");
							
							result.results[nRecord].address = wifiPointsCursor.getString(ADDR_COLUMN);
							result.results[nRecord].SSID = wifiPointsCursor.getString(SSID_COLUMN);
							result.results[nRecord].count = cursor.getInt(1);
						}
						wifiPointsCursor.close();
						// Setting the cursor to null after each close keeps the finally block from
						// closing it a second time.
						wifiPointsCursor = null;
						if ((++nRecord < result.results.length) && cursor.moveToNext()) continue;
						break;
					} while (true);
	        	}
	    	} catch(SQLiteException e) {
	    		LOG.error("Error in Wifi info table query", e);
	    	} finally {
	    		if (cursor != null) {
	    			cursor.close();
	    		}
	    		if (wifiPointsCursor != null) {
	    			wifiPointsCursor.close();
	    		}
	    	}
        return result;
	}
	/**
	 * Queries WIFI connection records for top WIFI access points connected within the request time window and within the requsted POI.
	 * @param POI Denali location representing the geographic area of interest
	 * @param timeWnd Denali timWindow represeting the time window of interest
	 * @param nMax Maximum number of WIFI entries (access points)
	 * @return The returned results take the form of a WifiAccessPointsQueryResult
	 */
	@Override
	public WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesConnected(DenaliLocation POI, DenaliTimeWindow timeWnd, int nMax)
	{	
		return queryAccessPoints(QueryType.CONNECTION, POI, timeWnd, nMax);
	}

	/**
	 * Queries WIFI scan time records for top WIFI access points scanned within the request time window. 
	 * @param POI Denali location representing the geographic area of interest
	 * @param timeWnd Denali timWindow represeting the time window of interest
	 * @param nMax Maximum number of WIFI entries (access points)
	 * @return The returned results take the form of a WifiAccessPointsQueryResult
	 */
	@Override
	public WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesScanned(DenaliLocation POI, DenaliTimeWindow timeWnd, int nMax)
	{
		return queryAccessPoints(QueryType.SCAN, POI, timeWnd, nMax);
	}

}
