/*
 * Keeps tunable settings in a ContentValues map, runs a background ContactsInteractionTask, and
 * offers two query services that rank contacts or phone numbers by how many logged interactions
 * they have. init must run first, because it stores the adapter and builds the task. start copies
 * the settings into the task, starts it, and only then creates the two services. Each service
 * method masks the caller's type flags, asks QueryBuilder for a SQL string, runs it on the shared
 * database and copies the ranked rows into a ContactsQueryResult. The result's nStatus is 1 before
 * any query, 0 once a query has run, 3 when no query string could be built and 4 on an
 * SQLiteException.
 */
package com.qualcomm.denali.contextEngineService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.qualcomm.denali.cxsinterface.ContactsQueryInterface;
import com.qualcomm.denali.cxsinterface.ContactsQueryResult;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;
import com.qualcomm.denali.cxsinterface.PhoneNumbersQueryInterface;

public class ContactsPluginImpl implements DenaliContextEnginePlugin{
	public static final Logger LOG = LoggerFactory.getLogger(ContactsPluginImpl.class);

	/**
	 * getClass().toString() yields "class " followed by the fully qualified name, and that exact
	 * string is the key for both the recorded version and the timestamp lookups in the query
	 * methods.
	 */
	final String componentName = getClass().toString();

	/**
	 * Holds Integer defaults from init and String values from setConfig under the same keys;
	 * getAsInteger reads either kind back as an Integer when the task fields are filled.
	 */
	private final ContentValues settings = new ContentValues();
	private DenaliDBAdapter dbAdapter;
	private ContactsInteractionTask computeTask;
	Context context;
	private ContactsQueryService contactsQueryService;
	private PhoneNumbersQueryService phoneNumbersQueryService;

	/**
	 * Returns null until start() has run, since the service is only created there.
	 */
	public ContactsQueryService get_contactsQueryService() 
	{
		return contactsQueryService;
	}

	public PhoneNumbersQueryService get_phoneNumbersQueryService() 
	{
		return phoneNumbersQueryService;
	}

	@Override
	public void init(Context cntx, DenaliDBAdapter dbAdapt) 
	{	
		context = cntx;
		// The defaults are 86,400,000 ms, 120,000 ms and 2,592,000 s. setConfig can replace them,
		// but they only reach the task when start() runs or setConfig restarts a running task.
		settings.put("computeIntervalMS", 24*60*60*1000); // 1 day in MS
		settings.put("computeRunTime", 0);
		settings.put("computeRetryIntervalMS", 2*60*1000); // 2 mins in MS
		settings.put("dataLoggerWindowSeconds", 30*24*60*60); // data logger time window in seconds (30 days)
				
		dbAdapter = dbAdapt;
		// Stored under componentName, the same key getComponentTimestamp is later read with.
		dbAdapter.recordComponentVersion(componentName, "1.0.0a1");

		// The task gets this plugin and the same adapter instance, so the task and the query
		// services work on one database connection.
		computeTask = new ContactsInteractionTask(this);
		computeTask.dbAdapter = dbAdapter;
	}

	@Override
	public long process()
	{
		// Hands the whole unit of work to the task and passes its long return value straight back
		// to the caller.
		return computeTask.ProcessTask();
	}

	@Override
	public void setConfig(String[][] configOptions) 
	{
		// Each row must hold a key at index 0 and a value at index 1; both are trimmed and stored
		// as Strings, replacing any earlier value for that key, and unknown keys are kept but
		// never read here.
		for(int i = 0, n = configOptions.length; i < n; i++)
			settings.put(configOptions[i][0].trim(), configOptions[i][1].trim());
		
		// A task that is not running keeps its old fields; the new values reach it only on the
		// next start(). A running task is stopped, given all four values, then restarted so they
		// take effect at once.
		if(computeTask.isRunning())
		{
			computeTask.Stop();
			computeTask._taskRunIntervalMS = settings.getAsInteger( "computeIntervalMS" );
			computeTask._taskRunTimeParam = settings.getAsInteger( "computeRunTime" );
			computeTask._taskRetryDelayMS = settings.getAsInteger( "computeRetryIntervalMS" );
			computeTask.windowSeconds = settings.getAsInteger("dataLoggerWindowSeconds");
			computeTask.Start();
		}
	}

	@Override
	public void start() 
	{
		computeTask._taskRunIntervalMS = settings.getAsInteger( "computeIntervalMS" );
		computeTask._taskRunTimeParam = settings.getAsInteger( "computeRunTime" );
		computeTask._taskRetryDelayMS = settings.getAsInteger( "computeRetryIntervalMS" );

		// set data logger time window
		computeTask.windowSeconds = settings.getAsInteger("dataLoggerWindowSeconds");
		
		computeTask.Start();
		
		// The services are built after the task starts, and a new pair is made on each start();
		// both reach this plugin through the enclosing instance.
		contactsQueryService = new ContactsQueryService();
		phoneNumbersQueryService = new PhoneNumbersQueryService();
	}

	@Override
	public void stop()
	{
		computeTask.Stop();
	}

	/**
	 * Ranks interactions grouped by contactId; every method returns the four columns contactId,
	 * lookupKey, number and the count.
	 */
	public class ContactsQueryService implements ContactsQueryInterface 
	{
		 private ContactsPluginImpl plugin;
		
		 public ContactsQueryService()
		 {
			 plugin = ContactsPluginImpl.this;
		 }
		 
		@Override
		public ContactsQueryResult GetTopContactsByNumberOfCalls(int interactionTypeFlags, DenaliLocation location,
				DenaliTimeWindow timeWindow, int maxContacts) 
		{
			ContactsQueryResult result = new ContactsQueryResult();

			String whereClause = null;
			result.nTimeStamp = plugin.dbAdapter.getComponentTimestamp(plugin.componentName);
			// A timestamp of -1 gives confidence 0; any other value gives 1.
			result.nConfidence = (result.nTimeStamp == -1) ? 0 : 1; 
			result.nStatus = 1;
			result.setResultCount(0);	

			int flags = interactionTypeFlags & 7; // call interaction types
			// When the mask leaves no call bits, for example flags 0x18 & 7 = 0, whereClause stays
			// null and the method returns with status 3.
			if(flags != 0)
				whereClause = QueryBuilder.buildQuery(plugin.dbAdapter, "contactId", flags, location, timeWindow, maxContacts);

			try
			{
				// Check for a valid query.
				if (whereClause != null)
				{
					// Cursor columns follow QueryBuilder.columns, so indices 0 to 3 are contactId,
					// lookupKey, number and COUNT(*).
					Cursor c = plugin.dbAdapter._database.rawQuery(whereClause, null);
					// Status becomes 0 as soon as the query runs, even if it returns no rows; the
					// result count then stays at 0.
					result.nStatus = 0;
					if (c.moveToFirst()) 
					{
						int nResultCount = c.getCount();
						// -1 means no cap. Because buildQuery already adds LIMIT for positive
						// values, 12 matching groups with maxContacts 5 come back as 5 rows. With
						// maxContacts 0 no LIMIT is added, but min(12, 0) still gives 0 results.
						if (maxContacts != -1)
						{
							nResultCount = Math.min(nResultCount, maxContacts);
						}
						result.setResultCount(nResultCount);
						// Go through each result, add information to the result.
						for(int i = 0; i < nResultCount; i++)
						{
							// Rows arrive ordered by the count, highest first, so results[0] is
							// the top contact.
							result.results[i].nContactId = c.getLong(0);
							result.results[i].lookupKey = new String(c.getString(1));
							result.results[i].phoneNumber = new String(c.getString(2));
							result.results[i].nNumInteractions = c.getInt(3);
							c.moveToNext();
						}	
					}	
					c.close();
				}
				else 
				{ // couldn't build query string
					result.nStatus = 3;
					LOG.error("Query string could not be built.");
				}
			} catch (SQLiteException e) {
				// The query itself failed, so the result keeps whatever count was set before the
				// exception.
				result.nStatus = 4;
				LOG.error("Error in ContactsPhoneNumber query", e);
			}					
			return result;
		}

		@Override
		public ContactsQueryResult GetTopContactsByNumberOfInteractions(DenaliLocation location,
				DenaliTimeWindow timeWindow, int maxContacts) 
		{
			ContactsQueryResult result = new ContactsQueryResult();

			String whereClause = null;
			result.nTimeStamp = plugin.dbAdapter.getComponentTimestamp(plugin.componentName);
			result.nConfidence = (result.nTimeStamp == -1) ? 0 : 1; 
			result.nStatus = 1;
			result.setResultCount(0);	

			// A zero flag value makes buildQuery skip the type filter, so every interaction type
			// is counted.
			whereClause = QueryBuilder.buildQuery(plugin.dbAdapter, "contactId",
					0, /* interactionTypeFlags (0 includes all types) */ 
					location, timeWindow, maxContacts);

			try
			{
				// Check for a valid query.
				if (whereClause != null)
				{
					Cursor c = plugin.dbAdapter._database.rawQuery(whereClause, null);
					result.nStatus = 0;
					if (c.moveToFirst()) 
					{
						int nResultCount = c.getCount();
						if (maxContacts != -1)
						{
							nResultCount = Math.min(nResultCount, maxContacts);
						}
						result.setResultCount(nResultCount);
						// Go through each result, add information to the result.
						for(int i = 0; i < nResultCount; i++)
						{
							result.results[i].nContactId = c.getLong(0);
							result.results[i].lookupKey = new String(c.getString(1));
							result.results[i].phoneNumber = new String(c.getString(2));
							result.results[i].nNumInteractions = c.getInt(3);
							c.moveToNext();
						}	
					}	
					c.close();
				}
				else 
				{ // couldn't build query string
					result.nStatus = 3;
					LOG.error("Query string could not be built.");
				}
			} catch (SQLiteException e) {
				result.nStatus = 4;
				LOG.error("Error in ContactsPhoneNumber query", e);
			}					
			return result;
		}

		@Override
		public ContactsQueryResult GetTopContactsByNumberOfMessages(int interactionTypeFlags, DenaliLocation location,
				DenaliTimeWindow timeWindow, int maxContacts) 
		{
			ContactsQueryResult result = new ContactsQueryResult();

			String whereClause = null;
			result.nTimeStamp = plugin.dbAdapter.getComponentTimestamp(plugin.componentName);
			result.nConfidence = (result.nTimeStamp == -1) ? 0 : 1; 
			result.nStatus = 1;
			result.setResultCount(0);	

			// 0x18 keeps bits 8 and 16, so flags 0x1F become 0x18 and the filter reads " AND (0 OR
			// type=8 OR type=16)".
			int flags = interactionTypeFlags & 0x18; // message interaction types
			if(flags != 0)
				whereClause = QueryBuilder.buildQuery(plugin.dbAdapter, "contactId", flags, location, timeWindow, maxContacts);

			try
			{
				// Check for a valid query.
				if (whereClause != null)
				{
					Cursor c = plugin.dbAdapter._database.rawQuery(whereClause, null);
					result.nStatus = 0;
					if (c.moveToFirst()) 
					{
						int nResultCount = c.getCount();
						if (maxContacts != -1)
						{
							nResultCount = Math.min(nResultCount, maxContacts);
						}
						result.setResultCount(nResultCount);
						// Go through each result, add information to the result.
						for(int i = 0; i < nResultCount; i++)
						{
							result.results[i].nContactId = c.getLong(0);
							result.results[i].lookupKey = new String(c.getString(1));
							result.results[i].phoneNumber = new String(c.getString(2));
							result.results[i].nNumInteractions = c.getInt(3);
							c.moveToNext();
						}	
					}	
					c.close();
				}
				else 
				{ // couldn't build query string
					result.nStatus = 3;
					LOG.error("Query string could not be built.");
				}
			} catch (SQLiteException e) {
				result.nStatus = 4;
				LOG.error("Error in ContactsPhoneNumber query", e);
			}					
			return result;
		}
	}

	/**
	 * Same flow as ContactsQueryService but grouped by number. In each grouped row SQLite takes
	 * contactId and lookupKey from one row of the group.
	 */
	public class PhoneNumbersQueryService implements PhoneNumbersQueryInterface 
	{
		 private ContactsPluginImpl plugin;
		
		 public PhoneNumbersQueryService()
		 {
			 plugin = ContactsPluginImpl.this;
		 }
		 
		@Override
		public ContactsQueryResult GetTopPhoneNumbersByNumberOfCalls(int interactionTypeFlags, DenaliLocation location,
				DenaliTimeWindow timeWindow, int maxPhoneNumbers) 
		{
			ContactsQueryResult result = new ContactsQueryResult();

			String whereClause = null;
			result.nTimeStamp = plugin.dbAdapter.getComponentTimestamp(plugin.componentName);
			result.nConfidence = (result.nTimeStamp == -1) ? 0 : 1; 
			result.nStatus = 1;
			result.setResultCount(0);	

			// A request holding only message bits, such as 8, masks to 0 and returns status 3.
			int flags = interactionTypeFlags & 7; // call interaction types
			if(flags != 0)
				whereClause = QueryBuilder.buildQuery(plugin.dbAdapter, "number", flags, location, timeWindow, maxPhoneNumbers);

			try
			{
				// Check for a valid query.
				if (whereClause != null)
				{
					Cursor c = plugin.dbAdapter._database.rawQuery(whereClause, null);
					result.nStatus = 0;
					if (c.moveToFirst()) 
					{
						int nResultCount = c.getCount();
						if (maxPhoneNumbers != -1)
						{
							nResultCount = Math.min(nResultCount, maxPhoneNumbers);
						}
						result.setResultCount(nResultCount);						
						// Go through each result, add information to the result.
						for(int i = 0; i < nResultCount; i++)
						{
							result.results[i].nContactId = c.getLong(0);
							result.results[i].lookupKey = new String(c.getString(1));
							result.results[i].phoneNumber = new String(c.getString(2));
							result.results[i].nNumInteractions = c.getInt(3);
							c.moveToNext();
						}	
					}	
					c.close();
				}
				else 
				{ // couldn't build query string
					result.nStatus = 3;
					LOG.error("Query string could not be built.");
				}
			} catch (SQLiteException e) {
				result.nStatus = 4;
				LOG.error("Error in ContactsPhoneNumber query", e);
			}					
			return result;
		}

		@Override
		public ContactsQueryResult GetTopPhoneNumbersByNumberOfInteractions(DenaliLocation location,
				DenaliTimeWindow timeWindow, int maxPhoneNumbers) 
		{
			ContactsQueryResult result = new ContactsQueryResult();

			String whereClause = null;
			result.nTimeStamp = plugin.dbAdapter.getComponentTimestamp(plugin.componentName);
			result.nConfidence = (result.nTimeStamp == -1) ? 0 : 1; 
			result.nStatus = 1;
			result.setResultCount(0);	

			// Zero flags mean no type filter, so calls and messages are counted together for each
			// number.
			whereClause = QueryBuilder.buildQuery(plugin.dbAdapter, "number", 0, location, timeWindow, maxPhoneNumbers);

			try
			{
				// Check for a valid query.
				if (whereClause != null)
				{
					Cursor c = plugin.dbAdapter._database.rawQuery(whereClause, null);
					result.nStatus = 0;
					if (c.moveToFirst()) 
					{
						int nResultCount = c.getCount();
						if (maxPhoneNumbers != -1)
						{
							nResultCount = Math.min(nResultCount, maxPhoneNumbers);
						}
						result.setResultCount(nResultCount);		
						// Go through each result, add information to the result.
						for(int i = 0; i < nResultCount; i++)
						{
							result.results[i].nContactId = c.getLong(0);
							result.results[i].lookupKey = new String(c.getString(1));
							result.results[i].phoneNumber = new String(c.getString(2));
							result.results[i].nNumInteractions = c.getInt(3);
							c.moveToNext();
						}	
					}	
					c.close();
				}
				else 
				{ // couldn't build query string
					result.nStatus = 3;
					LOG.error("Query string could not be built.");
				}
			} catch (SQLiteException e) {
				result.nStatus = 4;
				LOG.error("Error in ContactsPhoneNumber Query", e);
			}					
			return result;
		}

		@Override
		public ContactsQueryResult GetTopPhoneNumbersByNumberOfMessages(int interactionTypeFlags, DenaliLocation location,
				DenaliTimeWindow timeWindow, int maxPhoneNumbers) 
		{
			ContactsQueryResult result = new ContactsQueryResult();

			String whereClause = null;
			result.nTimeStamp = plugin.dbAdapter.getComponentTimestamp(plugin.componentName);
			result.nConfidence = (result.nTimeStamp == -1) ? 0 : 1; 
			result.nStatus = 1;
			result.setResultCount(0);	

			// Only the message bits 8 and 16 survive; any call bits in the request are dropped.
			int flags = interactionTypeFlags & 0x18; // message interaction types
			if(flags != 0)
				whereClause = QueryBuilder.buildQuery(plugin.dbAdapter, "number", flags, location, timeWindow, maxPhoneNumbers);

			try
			{
				// Check for a valid query.
				if (whereClause != null)
				{
					Cursor c = plugin.dbAdapter._database.rawQuery(whereClause, null);
					result.nStatus = 0;
					if (c.moveToFirst()) 
					{
						int nResultCount = c.getCount();
						if (maxPhoneNumbers != -1)
						{
							nResultCount = Math.min(nResultCount, maxPhoneNumbers);
						}
						result.setResultCount(nResultCount);				
						// Go through each result, add information to the result.
						for(int i = 0; i < nResultCount; i++)
						{
							result.results[i].nContactId = c.getLong(0);
							result.results[i].lookupKey = new String(c.getString(1));
							result.results[i].phoneNumber = new String(c.getString(2));
							result.results[i].nNumInteractions = c.getInt(3);
							c.moveToNext();
						}	
					}	
					c.close();
				}
				else 
				{ // couldn't build query string
					result.nStatus = 3;
					LOG.error("Query string could not be built.");
				}
			} catch (SQLiteException e) {
				result.nStatus = 4;
				LOG.error("Error in phone number query", e);
			}					
			return result;
		}
	}

	/**
	 * Builds a grouped SELECT string and returns it, or returns null when a POI was given but no
	 * valid cluster could be found for it.
	 */
	private static final class QueryBuilder{
		/**
		 * The order fixes the cursor indices used by the callers, and COUNT(*) being fourth is why
		 * the ordering is "4 DESC".
		 */
		private static String[] columns = {"contactId", "lookupKey", "number", "COUNT(*)"};
		
		// utility method for building queries
		public static String buildQuery(DenaliDBAdapter dbAdapter, String columnName, int interactionTypeFlags, DenaliLocation location, DenaliTimeWindow timeWindow, int maxContacts) throws IllegalArgumentException 
		{
			// -1 means no POI filter; it stays -1 when the location equals AnyPOI.
			int nClusterID = -1;
			if (!location.equals(DenaliContextEngineServiceConstants.AnyPOI)) 
			{
				// If possible, get a cluster ID from the POI
				nClusterID = CommonUtils.POIToClusterId(dbAdapter, location);
				// A negative cluster id returns null, and the caller reports status 3.
				if (nClusterID < 0)
				{
					// Invalid cluster ID
					return null;
				}
			}

			// With a cluster, the durations table is joined under alias vd, and the join condition
			// lives in the WHERE clause built below.
			StringBuffer sQueryStringBuffer = new StringBuffer( "ContactsInteractionsTable" );
			if (nClusterID >= 0)
				sQueryStringBuffer.append(",VUInferenceEngineDurations vd");

			StringBuffer sWhereClauseStringBuffer = new StringBuffer( "(" + columnName + ">0)" ); /* only rows with a positive value in columnName */
			
			// Add interactionTypeFlags to query
			if ( interactionTypeFlags > 0 )
			{
				// Starting with "(0" lets every matched bit append " OR type=N" without checking
				// whether it is first; flags 5 give " AND (0 OR type=1 OR type=4)". Bits above 16
				// are ignored.
				sWhereClauseStringBuffer.append( " AND (0" );
				if ( ( interactionTypeFlags & 1 ) != 0 ) {
					sWhereClauseStringBuffer.append( " OR type=1" );
				}
				if ( ( interactionTypeFlags & 2 ) != 0 ) {
					sWhereClauseStringBuffer.append( " OR type=2" );
				}
				if ( ( interactionTypeFlags & 4 ) != 0 ) {
					sWhereClauseStringBuffer.append( " OR type=4" );
				}
				if ( ( interactionTypeFlags & 8 ) != 0 ) {
					sWhereClauseStringBuffer.append( " OR type=8" );
				}
				if ( ( interactionTypeFlags & 16 ) != 0 ) {
					sWhereClauseStringBuffer.append( " OR type=16" );
				}
				sWhereClauseStringBuffer.append( ")" );
			}

			// Add POI-related clause to query
			if (nClusterID >= 0) 
			{
				// Keeps only interactions whose timestamp falls inside a stored duration for the
				// chosen cluster.
				sWhereClauseStringBuffer.append( " AND (timestamp>=vd.startTime" );
				sWhereClauseStringBuffer.append(" AND timestamp<=vd.endTime");
				sWhereClauseStringBuffer.append(" AND vd.clusterId=" + Integer.toString(nClusterID));
				sWhereClauseStringBuffer.append(")");
			}

			// Add time window to query
			if ( !timeWindow.equals( DenaliContextEngineServiceConstants.AnyTimeWindow ) )
			{
				// The helper fills both bounds in seconds from the window, and a second helper
				// turns them into a range test on normalizedTime.
				long nBounds[] = new long[2];
				CommonUtils.DenaliTimeWindowToSeconds(timeWindow, nBounds );
				String timeClause = CommonUtils.GetQueryStringDBIsInRange("normalizedTime",nBounds);
				sWhereClauseStringBuffer.append( " AND (" + timeClause + ")" );
			}
			
			String nLimit = null;
			// Only a positive count adds LIMIT; 0 and -1 both leave the query unlimited.
			if(maxContacts > 0)
				nLimit = Integer.toString(maxContacts);
			
			String sWhereClause =  sWhereClauseStringBuffer.toString();
			// Arguments are distinct=false, tables, columns, where, groupBy=columnName,
			// having=null, orderBy and limit. With no POI, no window and contactId, maxContacts 5
			// and flags 0, this gives SELECT contactId, lookupKey, number, COUNT(*) FROM
			// ContactsInteractionsTable WHERE (contactId>0) GROUP BY contactId ORDER BY 4 DESC
			// LIMIT 5.
			String sQueryString = SQLiteQueryBuilder.buildQueryString(
					false, 
					sQueryStringBuffer.toString(),
					columns,
					sWhereClause,
					columnName,
					null,
					"4 DESC", 
					nLimit);

			return sQueryString;
		} // buildQuery()
		
	}
}
