package com.qualcomm.denali.contextEngineService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;
import com.qualcomm.denali.cxsinterface.PointOfInterestInfo;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryInterface;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Locale;

/**
 * Answers point-of-interest queries from the VUInferenceEngine tables. It has no task of its own.
 */
public class PointsOfInterestQueryImpl implements DenaliContextEnginePlugin,
		PointsOfInterestQueryInterface {
    
    private DenaliDBAdapter dbAdapter;
    public static final Logger LOG = LoggerFactory.getLogger(PointsOfInterestQueryImpl.class);
    /**
     * Set only through setConfig key "RunTests". When true, start() runs three sample queries.
     */
    private boolean	runTests = false;
    
    @Override
 		public void init(Context context, DenaliDBAdapter dbAdapter)
    {
    	this.dbAdapter = dbAdapter;
    	
    	// Inform the DB that the component exists and its version. Used to track changes to code. 
    	// Make sure you do this before starting the plugin
    	this.dbAdapter.recordComponentVersion(getClass().toString(), "1.0.0a1");

    }
    
    // start the plugin again.
    @Override
    public void start() 
    {
    	if(runTests) 
    	{
    		// Run a few test queries.
        	GetTopPointsOfInterest(DenaliContextEngineServiceConstants.AnyTimeWindow, 0, 3, -1);
        	GetTopPointsOfInterest(DenaliContextEngineServiceConstants.AnyTimeWindow, 2, 3, -1);
        	GetTopPointsOfInterest(DenaliContextEngineServiceConstants.AnyTimeWindow, 0, 1, -1);
    	}
    }

    // stop the plugin
    @Override
    public void stop() 
    {
    }
    
    // Method to take in the configuration, used to turn on or off running some test queries when the plugin starts
    @Override
    public void setConfig(String keyValuePairs[][]) {
		for(final String[] element : keyValuePairs) {
	    
			if( "RunTests".equals(element[0].trim())) {
				// Integer.valueOf throws NumberFormatException on non-integer text. Any non-zero
				// value turns the tests on.
				runTests = (Integer.valueOf(element[1].trim()) != 0);
			}
		}
    }
    
    // the process method. This plugin has no task to run.
    @Override
    public long process() {
    	return -1l;
    }  

    // delete the VU inference engine tables
    @Override
    public void deleteData()
    {
      
    	DBUtil.recreate(dbAdapter._database, "VUInferenceEngineDurations",	DenaliContextEngineConstants.VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA);  
      DBUtil.recreate(dbAdapter._database, "VUInferenceEngineClusters",	DenaliContextEngineConstants.VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA);
    }


    /**
     * Returns details of the POI whose bounds contain a location
     * @param location The location to look up
     * @return details of one POI
     */
    @Override
      public PointOfInterestInfo GetPointOfInterestDetails(DenaliLocation location)
  {
      // Returned as built here when no cluster's bounds contain the location or the query throws.
      PointOfInterestInfo info = new PointOfInterestInfo(2);
      Cursor cursor = null;
      
        try
        {
          // A null Locale applies no localization, so the decimal separator is '.'. %f keeps six
          // decimals, e.g. 12.3456789 becomes 12.345679, so the bounds test uses rounded
          // coordinates. The test reads top and right as the upper latitude and longitude limits.
          String where = String.format((Locale)null,
        				  "%s>=%f AND %s<=%f AND %s>=%f AND %s<=%f",
        				  "right", location.dLongitude, "left", location.dLongitude,
        				  "top", location.dLatitude, "bottom", location.dLatitude);
          
          cursor = dbAdapter._database.query("VUInferenceEngineClusters", null,where, null, null, null, null);  
          
          // With no ORDER BY, overlapping clusters give an unspecified first row, and only that
          // row is used.
          if( cursor.moveToFirst() )
          {
            int bottom = cursor.getColumnIndex("bottom");
            int lat = cursor.getColumnIndex("lat");
            int left = cursor.getColumnIndex("left");
            int longitude = cursor.getColumnIndex("long");
            int n = cursor.getColumnIndex("N");
            int right = cursor.getColumnIndex("right");
            int top = cursor.getColumnIndex("top");
            
            DenaliLocation centroid = new DenaliLocation(cursor.getFloat(lat),cursor.getFloat(longitude));
            PointOfInterestInfo.DenaliBounds bounds = new PointOfInterestInfo.DenaliBounds(
                cursor.getFloat(top),
                cursor.getFloat(left),
                cursor.getFloat(bottom),
                cursor.getFloat(right));
            info = new PointOfInterestInfo(
                cursor.getInt(n),
                centroid,
                bounds);
          }
           
      		} 
      	catch (SQLiteException e) {
      		e.printStackTrace();
      	} finally {
      		if (cursor != null) {
      			cursor.close();
      		}
      	}
      	return info;
    }
    
    
    /**
     * Returns the details of the top Points of Interest in a time window
     * @param timeSpan time window to be queried
     * @param contactId contact whose interactions must fall in the visits, 0 for any
     * @param flags 1 or 2 to filter the clusters by their charge time, 3 for any
     * @param numResults numResults number of POI to be returned
     * @return the top Points of Interest
     */
    @Override
    public PointsOfInterestQueryResult GetTopPointsOfInterest(DenaliTimeWindow timeSpan, int contactId, int flags, int numResults)
    {

    	PointsOfInterestQueryResult result = new PointsOfInterestQueryResult();
    	result.nConfidence = 1;
    	result.nStatus = 0;
    	// -1 when the VUInferenceEngine component has no row.
    	result.nTimeStamp = dbAdapter.getComponentTimestamp("VUInferenceEngine");
    	result.setResultCount(0);
    	// Zero returns an empty result without querying. A negative count means no LIMIT.
    	if(numResults==0) 
    	{
    		return result;
    	}
    	
    	StringBuffer from = new StringBuffer(); // SQL FROM clause
    	from.append("VUInferenceEngineClusters vc");
    	// Include table &vd only if we need it
    	if( contactId != 0 || !timeSpan.equals(DenaliContextEngineServiceConstants.AnyTimeWindow) || flags != 3)
    	{
    		from.append(",VUInferenceEngineDurations vd");
    		if( contactId != 0 ) 
    			from.append(",ContactsInteractionsTable ci");
    	}
    	// Stays empty when no filter applies, so the query has no WHERE clause.
    	StringBuffer where = new StringBuffer("");   // SQL WHERE clause
    	
    	// Only do the joins, if we are not using the base engine tables only

		if( contactId != 0 || !timeSpan.equals(DenaliContextEngineServiceConstants.AnyTimeWindow) || flags != 3) 
		{
			// Join cluster and durations by the clusterId
			// :TODO: this (and other) where clause should use ANDs or ORs only if needed
			where.append("vd.").append("clusterId=").append("vc.").append("clusterId");
			if( contactId != 0 ) 
			{
				where.append(" AND (").append(CommonUtils.GetQueryStringRangeIsInDB(new String[] {"vd.startTime","vd.endTime"},"ci.timestamp"));
				where.append(" AND ").append("ci.").append("contactId=").append(contactId);
				where.append(")");
			}
			if(!timeSpan.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)) 
			{
				long startEndTimes[] = new long[2];
				// The window is converted to seconds and compared against the time-of-week
				// columns.
				CommonUtils.DenaliTimeWindowToSeconds(timeSpan,startEndTimes);
				where.append(" AND ").append(CommonUtils.GetRangeQueryString(new String[] {"vd.startTimeTOW","vd.endTimeTOW"}, new Long[] {startEndTimes[0],startEndTimes[1]}));
			}
		
			// Filter the clusters by their charge time if required
			if( (flags==1) || (flags==2) )
			{
				where.append(" AND (").append("vc.").append("chargeTime");
				// flags 2 keeps clusters with chargeTime 0 and flags 1 those with non-zero. Any
				// other value besides 3 still joins vd but adds no charge filter.
				if(flags==2)
					where.append("=");
				else
					if( flags==1 )
						where.append("!=");
				
				where.append("0)");
			}
		}
		// A null limit leaves out the LIMIT clause.
		String limit = null;
		if( numResults > 0) 
		{
			limit = Integer.toString(numResults);
		}
		
		// Sort the result by the number of points in descending order
		String sql = SQLiteQueryBuilder.buildQueryString(
			    false, from.toString(),
			    new String[] {"vc.clusterId", 
			                  "vc.lat", 
			                  "vc.long", 
			                  "vc.N", 
			                  "vc.top",
			                  "vc.left",
			                  "vc.bottom",
			                  "vc.right",
			                  "COUNT(*)"}, 
			                   where.toString(), "vc.clusterId",null, "4 DESC", limit);
			
		  // Grouping by vc.clusterId gives one row per cluster. "4 DESC" sorts on the fourth
		  // selected column, vc.N.
		  Cursor cursor = null;
    
			try
			{
				cursor = dbAdapter._database.rawQuery(sql, null);
				// results is filled one record per row, so it must have room for getCount()
				// entries.
				result.setResultCount(cursor.getCount());
				if( cursor.moveToFirst() ) 
				{
					// getColumnIndex returns -1 for an unknown name. The top check then leaves
					// topLeft and bottomRight unset.
					int top = cursor.getColumnIndex("top");
					int left = cursor.getColumnIndex("left");
					int bottom = cursor.getColumnIndex("bottom");
					int right = cursor.getColumnIndex("right");
					int resultIndex = 0;
					do {
						PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord nextResult = new PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord();
						// Columns 0 to 3 are read by position and must follow the order of the
						// select list.
						nextResult.id = cursor.getInt(0);
						nextResult.Centroid = new DenaliLocation(cursor.getFloat(1),cursor.getFloat(2));
						nextResult.numPoints = cursor.getInt(3);
						if( top >= 0 )
						{
							// Built as (latitude, longitude), the same order as the centroid.
							nextResult.topLeft =  new DenaliLocation(cursor.getFloat(top),cursor.getFloat(left));
							nextResult.bottomRight =  new DenaliLocation(cursor.getFloat(bottom),cursor.getFloat(right));
						}
						result.results[resultIndex++] = nextResult;

						} while (cursor.moveToNext());
					}
			}
			catch (SQLiteException e) {
				e.printStackTrace();
			} 
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

    	return result;
    }
    
    
    
    
    
    /**
     * Returns details of all the periods spent in a POI
     * @param clusterId The POI to get periods for
     * @return details of all the periods spend in that POI
     */
    public PointOfInterestInfo.PointOfInterestVisit[] getPointOfInterestVisits(int clusterId)
    {	
    	PointOfInterestInfo.PointOfInterestVisit[] pois = null;
    	Cursor cursor = null;
    	
      try
      {
        String where = String.format("%s=%d", "clusterId", clusterId);
        
        cursor = dbAdapter._database.query("VUInferenceEngineDurations", null,where, null, null, null, null);  

        if( cursor.moveToFirst() )
        {
        	int clid = cursor.getColumnIndex("clusterId");
        	int st = cursor.getColumnIndex("startTime");
        	int sto = cursor.getColumnIndex("startTimeOffset");
        	int stow = cursor.getColumnIndex("startTimeTOW");
        	int et = cursor.getColumnIndex("endTime");
        	int eto = cursor.getColumnIndex("endTimeOffset");
        	int etow = cursor.getColumnIndex("endTimeTOW");

        	// The array is sized to the row count. pois stays null when there are no rows or the
        	// query throws, so callers must handle null.
        	int rowCount = cursor.getCount();
          pois = new PointOfInterestInfo.PointOfInterestVisit[rowCount];
        	for( int i=0;i<rowCount;i++ ) {
        		PointOfInterestInfo.PointOfInterestVisit visit = new PointOfInterestInfo.PointOfInterestVisit();
        		visit.id = cursor.getInt(clid);
        		visit.startTime = cursor.getInt(st);
        		visit.startTimeOffset = cursor.getInt(sto);
        		visit.startTimeOfWeek = cursor.getInt(stow);
        		visit.endTime = cursor.getInt(et);
        		visit.endTimeOffset = cursor.getInt(eto);
        		visit.endTimeOfWeek = cursor.getInt(etow);
        		pois[i] = visit;
        		cursor.moveToNext(); // get next row
        	}
        }
         
    		} 
    	catch (SQLiteException e) {
      		LOG.error("Error Getting POI Visits", e);
      	} finally {
      		if (cursor != null) {
      			cursor.close();
      		}
      	}
      
	return pois;
	}
}
