/*
 * Rebuilds the place inference tables from the position log file. Run opens the log, and reset
 * feeds its fixes through LocationIterator into a ClusterCollection. reset then drops and
 * recreates the durations and clusters tables, writes one row per visit and one row per cluster,
 * and fills each cluster's chargeTime from the charging-state history. The settings map supplies
 * the recurring task's interval, run time and retry delay; applySettings copies them into the task
 * fields. process and start/stop hand control to the inherited task methods.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.qualcomm.denali.cxsinterface.DenaliLocation;

import com.qualcomm.clustering.model.Cluster;
import com.qualcomm.clustering.model.ClusterCollection;
import com.qualcomm.clustering.model.GeoPoint;
import com.qualcomm.clustering.model.LocalTime;
import com.qualcomm.clustering.model.TimedLocation;
import com.qualcomm.clustering.model.Visit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 *  Recurring task that rebuilds the place inference tables from the position log.
 *  
 */
public class VUInferenceEngine extends DenaliContextEngineRecurringTask implements DenaliContextEnginePlugin {
    public static final Logger LOG = LoggerFactory.getLogger(VUInferenceEngine.class);
	public static final String COMPONENT_NAME = "VUInferenceEngine"; 
	
	/**
	 * Set in init; the database it exposes is used for every table rebuild, insert and update, so
	 * init must come before Run or process.
	 */
	private DenaliDBAdapter dbAdapter;
	/**
	 * Holds the task settings as milliseconds or run-time values, keyed by config name. setConfig
	 * stores any name it is given, but applySettings reads only the three keys that init seeds.
	 */
	private final Map<String, Integer> settings = new HashMap<String, Integer>();
	private Context context;
	
	/**
	 * Seeds the defaults: 24*60*60*1000 = 86,400,000 ms between rebuilds, run time 0, and
	 * 2*60*1000 = 120,000 ms before a retry. It then records the component version and pushes the
	 * defaults into the task.
	 */
	@Override
	public void init(Context context, DenaliDBAdapter adapter) {
		this.context = context;
		//init default values
		settings.put("computeIntervalMS", 24 * 60 * 60 * 1000 /*continue computing in this interval*/);
		settings.put("computeRunTime", 0 /* run time parameter of the computing task */);
		settings.put("computeRetryIntervalMS", 2 * 60 * 1000 /*retry in 2 minutes if failed*/);
		
		
		dbAdapter = adapter; 
		
        // register this component and its version number with the database:
        dbAdapter.recordComponentVersion( COMPONENT_NAME, "1.0.0a1" );
        
		applySettings();		
	}

	@Override
    public long process() {
		return ProcessTask();
	}

	/*
	 * helper to set internal Task constants from settings map
	 */
	private void applySettings() {
		// Each get unboxes an Integer, so all three keys must be present; init puts them before
		// the first call.
		_taskRunIntervalMS = settings.get("computeIntervalMS");
		_taskRunTimeParam = settings.get("computeRunTime");
		_taskRetryDelayMS = settings.get("computeRetryIntervalMS");
		
		// A running task is stopped and started again so that it uses the new interval, run time
		// and retry values.
		if ( isRunning() ) {
			//restart with new config
			Stop();
			Start();
		}
	}
	
    /**
     * Interprets this plugin's config parameter list as name=value pairs:<ul>
     * <li> {@code computeIntervalMS} Milliseconds between successive model re-build attempts 
     * <li> {@code computeRunTime} Run time parameter of the model re-build task.
     * <li> {@code computeRetryIntervalMS} Milliseconds to back off before retry after failed model re-build.
     * </ul>
     */
	@Override
	public void setConfig(String[][] config) {
        // A value that is not an integer makes Integer.valueOf throw NumberFormatException. In
        // that case the pairs before it stay stored and are not applied.
        for (String[] entry : config) {
        	settings.put(entry[0].trim(), Integer.valueOf(entry[1].trim()));
        }
		// An empty config changes nothing, so the task is not restarted.
		if ( config.length > 0 ) {
	        applySettings();
		}
	}
	
	@Override
	public void start() {
		this.Start();
	}

	@Override
	public void stop() {
		this.Stop();
	}

	@Override
	public boolean Run() {
		PositionLogReader.PositionLocationFromFile localLocationFromFile = PositionLogReader.getLocations(this.context);
		boolean updateSucessful = reset(localLocationFromFile);
		localLocationFromFile.close();
		return updateSucessful;
	}

	/**
	 * Adapts the position-log reader to the Iterator of TimedLocation that clusterLocations
	 * consumes. Fixes pass through in the order the reader yields them.
	 */
	private final class LocationIterator implements Iterator<TimedLocation> {
		private final PositionLogReader.PositionLocationFromFile locations;
		public LocationIterator(PositionLogReader.PositionLocationFromFile locations) {
			this.locations = locations;
		}
		@Override
		public final boolean hasNext() {
			return locations.hasNext();
		}
		@Override
		public final TimedLocation next() {
			PositionLocation location = locations.next();
			// Fix times are in milliseconds but LocalTime takes whole seconds, so the time is
			// divided by 1000 and truncated. For example, 1,700,000,000,999 ms becomes
			// 1,700,000,000 s, paired with the fix's time-zone offset.
			return new TimedLocation(
					new GeoPoint(location.location().getLatitude(), location.location().getLongitude()),
					new LocalTime((int)(location.location().getTime() / 1000), location.timeZoneOffset()));
		}
		@Override
		public final void remove() {}
	}
	
	/**
	 * Drops and recreates both inference tables with their schemas, so each rebuild starts from
	 * empty tables.
	 */
	protected void deleteData() {
    	DBUtil.recreate(dbAdapter._database,
    			"VUInferenceEngineDurations",
    			DenaliContextEngineConstants.VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA);
    	DBUtil.recreate(dbAdapter._database,
    			"VUInferenceEngineClusters",
    			DenaliContextEngineConstants.VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA);
   }
	
	/**
	 * Clustering runs before any table is touched. A failure while clustering therefore leaves the
	 * existing tables in place.
	 */
	public boolean reset(PositionLogReader.PositionLocationFromFile locations) {
        ClusterCollection clustersCollectionR100 = new ClusterCollection();
        clustersCollectionR100.clusterLocations(new LocationIterator(locations));
        
        boolean updated = false;
        
        try {
        	// first delete whatever is in the tables and re-create them
        	deleteData();
	        // The loop index i is the clusterId written to both tables. This lets durations rows
	        // join to cluster rows, and lets the later update find each cluster by the same index.
	        for ( int i = clustersCollectionR100.getClusterCount() - 1; i >= 0; --i ) {
	        	Cluster cluster = clustersCollectionR100.getCluster(i);
	
	        	for ( Visit visit : cluster.getVisits() ) {
		        	DBUtil.insert(dbAdapter._database, "VUInferenceEngineDurations", 
		        		new DBUtil.ContentValue[] {
		        		new DBUtil.ContentValue<>("clusterId", i),
		        		new DBUtil.ContentValue<>("startTime", visit.getStart().getSeconds()),
		        		new DBUtil.ContentValue<>("startTimeOffset", visit.getStart().getOffset()),
		        		new DBUtil.ContentValue<>("startTimeTOW", CommonUtils.GetTOW(visit.getStart().getSeconds())),
		        		new DBUtil.ContentValue<>("endTime", visit.getEnd().getSeconds()),
		        		new DBUtil.ContentValue<>("endTimeOffset", visit.getEnd().getOffset()),
		        		new DBUtil.ContentValue<>("endTimeTOW", CommonUtils.GetTOW(visit.getEnd().getSeconds()))
		        		});
	        	}
		        	
	        	// chargeTime starts at 0 and is overwritten below only when the charge history
	        	// yields a time interval.
	        	DBUtil.insert(dbAdapter._database, "VUInferenceEngineClusters", 
	        		new DBUtil.ContentValue[] {
	        		new DBUtil.ContentValue<>("clusterId", i),
	        		new DBUtil.ContentValue<>("lat", cluster.getCenter().getLatitude().getValue()),
	        		new DBUtil.ContentValue<>("long", cluster.getCenter().getLongitude().getValue()),
	        		new DBUtil.ContentValue<>("N", cluster.getPointCount()),
	        		new DBUtil.ContentValue<>("top", cluster.getBounds().getTop().getValue()),
	        		new DBUtil.ContentValue<>("left", cluster.getBounds().getLeft().getValue()),
	        		new DBUtil.ContentValue<>("bottom", cluster.getBounds().getBottom().getValue()),
	        		new DBUtil.ContentValue<>("right", cluster.getBounds().getRight().getValue()),
	        		new DBUtil.ContentValue<>("chargeTime", 0)
	        		});
	        }
	        
	        // Now update the calculated charge time at each POI
	        
	        // 1. Cache the charge state history
	        Vector<ChargingStatePluginImpl.ChargingStateQueryServiceHelper.ChargeEvent> history =
	        		ChargingStatePluginImpl.ChargingStateQueryServiceHelper.CacheChargeStateHistory(dbAdapter);
	        
	        // 2. Determine the time interval the POI scan will run based on the cached history.
	        ChargingStatePluginImpl.ChargingStateQueryServiceHelper.TimeInterval timeInterval =
	        		ChargingStatePluginImpl.ChargingStateQueryServiceHelper.GetObservedDataRange(history);
	        // 3. run the calculation for each POI (i.e., cluster)
	        if (timeInterval != null) {
		        // The charge scan window ends at the current time in epoch seconds, replacing the
		        // end taken from the history.
		        timeInterval.nEndTime = (int)(System.currentTimeMillis()/1000);
		        for ( int i = clustersCollectionR100.getClusterCount() - 1; i >= 0; --i ) {
		        	Cluster cluster = clustersCollectionR100.getCluster(i);
		        	ChargingStatePluginImpl.ChargingStateQueryServiceHelper.ChargeTime ct =
		        		ChargingStatePluginImpl.ChargingStateQueryServiceHelper.CalculateChargeTimeAtPOI(history, dbAdapter, timeInterval, 
		        		new DenaliLocation(cluster.getCenter().getLatitude().getValue(), cluster.getCenter().getLongitude().getValue()));
		            ContentValues newValue = new ContentValues();
		            newValue.put("chargeTime", Integer.valueOf(ct.nChargingSeconds));
		            // The WHERE clause "clusterId=" + i matches the row inserted for the same
		            // cluster index in the first loop.
		            dbAdapter._database.update("VUInferenceEngineClusters",
		                    newValue, "clusterId=" + i, null);
		        }
	        }
	        
	        String.format("Inference engine updated. %d clusters inferred.", Integer.valueOf(clustersCollectionR100.getClusterCount()));
	        
	        updated = true;
        } catch (SQLiteException e) {
        	LOG.error("Error in recreating the VU inference engine", e);
        }
        // The component timestamp is written in seconds even when the rebuild failed.
        dbAdapter.updateComponentTimestamp(COMPONENT_NAME, System.currentTimeMillis() / 1000);
        
        return updated;
	}
}
