/*
 * Keeps one row per component in DataLoggerInfoTable of the "Denali" SQLite database, holding that
 * component's version and last-run timestamp. open must run before any query method, because each
 * of them reads the _database field that open sets. Components register through
 * recordComponentVersion, which inserts the row that getComponentTimestamp, getComponentVersion
 * and updateComponentTimestamp later find by name. After a timestamp update, the notifier is told
 * which component changed.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// This adapter class deals with the internal database used by the context engine service
public class DenaliDBAdapter
{
	public static final Logger LOG = LoggerFactory.getLogger(DenaliDBAdapter.class);
  /**
   * Null until open runs.
   */
  public	SQLiteDatabase		_database;		// Public so that plugins can access

  private final Context			context;
  private final DatabaseHelper		dbHelper;
  
  // Used to notify observers that a update has changed the database.
  private DenaliDBNotifier notifier;  

  private static final class DatabaseHelper extends SQLiteOpenHelper
  {
    DatabaseHelper(Context context)
    {
      // Schema version 1; raising this number makes the helper run onUpgrade, which discards all
      // stored rows.
      super(context, "Denali", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
      DBUtil.recreate(db, "DataLoggerInfoTable", DenaliContextEngineConstants.DataLoggerInfoTableSchema);
    }

    // Upgrading the database destroys all old data
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      // Drops the table so that onCreate can rebuild it empty; every stored version and timestamp
      // is lost.
      db.execSQL("DROP TABLE IF EXISTS DataLoggerInfoTable");
      onCreate(db);
    }
  }
  
  // constructor
  public DenaliDBAdapter(Context ctx, DenaliDBNotifier notifier)
  {
    this.context = ctx;
    dbHelper = new DatabaseHelper(context);
    this.notifier = notifier;
  }

  // Close the database
  public void close()
  {
    dbHelper.close();
  }

  // drop the database
  public void drop()
  {
    // Uses the same name as DatabaseHelper, so it removes the file that the helper opens.
    this.context.deleteDatabase("Denali");
  }
  
  // get the last timestamp for which component componentName was run
  public int getComponentTimestamp(String componentName)
  {
  	// Returns -1 when the component has no row or the query gives no cursor, so callers can tell
  	// it apart from a stored timestamp.
  	int result = -1;
    
    Cursor cursor = _database.query(true, "DataLoggerInfoTable", new String[] {"component_name", "timestamp"},
        "component_name= ?"
        , new String[] {componentName}, null, null, null, null);
    
    if (cursor != null)
    {
      // Only the first matching row is read, so the name is expected to have a single row.
      cursor.moveToFirst();
      
      if (!cursor.isAfterLast())
      {
      	result = cursor.getInt(1);
      	
      }
      else
      {
      	LOG.error("Component " + componentName + " has not properly registered!");
      }
      
      cursor.close();    
    }
      
    else
    {
    	LOG.error("Error reading timestamp!");
    }
    
    return result;
  }
  
  // get the last version of component componentName that was run
  public String getComponentVersion(String componentName)
  {
  	// Returns null when the component was never registered.
  	String result = null;
    
    Cursor cursor = _database.query(true, "DataLoggerInfoTable", new String[] {"component_name", "version"},
        "component_name= ?"
        , new String[] {componentName}, null, null, null, null);
    
    if (cursor != null)
    {
      cursor.moveToFirst();
      
      if (!cursor.isAfterLast())
      {
      	result = cursor.getString(1);      	
      }
      else
      {
    	  LOG.error("Component " + componentName + " has not properly registered!");
      }
      
      cursor.close();    
    }
    else
    {
    	LOG.error("Error reading version!");
    }      
    
    return result;
  }
  
  // open the database
  public DenaliDBAdapter open() throws SQLException
  {
    // On first use, getWritableDatabase creates the database through onCreate, or runs onUpgrade
    // if the version differs.
    this._database = dbHelper.getWritableDatabase();
    
    //Sets whether this database access uses locking
    this._database.setLockingEnabled(true);
    return this;
    
  }
  
  // record the fact that component componentName has been updated to version
  public long recordComponentVersion(String componentName, String version)
  {
  	// Returns 0 when the stored version already equals version and nothing is written. When the
  	// versions differ it returns update's count of changed rows, and for a new component it
  	// returns insert's row id. For example, registering "1.0.0a1" twice inserts on the first call
  	// and returns 0 on the second.
  	long rowId = 0;
    
    ContentValues values = new ContentValues();    
    values.put("component_name", componentName);
    values.put("version", version);
    
    Cursor cursor = _database.query(true, "DataLoggerInfoTable", new String[] {"rowid", "component_name",
    																																															"version"},
        "component_name= ?"
        , new String[] {componentName}, null, null, null, null);
    
    if (cursor != null)
    {
      cursor.moveToFirst();
      
      if (!cursor.isAfterLast())
      {
      	if( cursor.getString(2).compareTo(version) != 0 )
      	{
        	// values carries no timestamp, so a version change keeps the component's existing
        	// timestamp.
        	rowId = _database.update("DataLoggerInfoTable", values,	"rowid =" + cursor.getInt(0), null);
      	}
      }
      else
      {
    		// Only the name and version are written; the timestamp column is left to the table
    		// schema.
    		rowId = _database.insert("DataLoggerInfoTable", null, values);
      }      
      
      cursor.close();    
    }
    else
    {
    	LOG.error("Error writing component version!");
    }
    
    return rowId;
  }
  
  // update componentName to timestamp
  public void updateComponentTimestamp(String componentName, long timeStamp)
  {

    Cursor cursor = _database.query(true, "DataLoggerInfoTable", new String[] {"rowid", "component_name",
        "version", "timestamp"},
        "component_name= ?"
        , new String[] {componentName}, null, null, null, null);

    if (cursor != null)
    { 
      // The notifier is called after this block even when the row is missing or the update throws
      // an SQLiteException.
      try
      {
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
          ContentValues values = new ContentValues();                

          values.put("component_name", componentName);            
          // The stored version is written back unchanged, so only the timestamp column really
          // changes.
          values.put("version", cursor.getString(2));
          // Stored as a long, but getComponentTimestamp reads it back with getInt.
          values.put("timestamp", timeStamp);


          _database.update("DataLoggerInfoTable", values,
              "rowid =" + cursor.getInt(0), null);   
          

        }
        else
        {
          LOG.error("Component " + componentName + " has not properly registered!");
        }
      }
      catch (SQLiteException e) 
      {
        LOG.error("Error udpating timestamp! "+e.getMessage());
      }
      finally
      {
        cursor.close(); 

      }
      
      // notify the observers
      notifier.DatabaseChanged(componentName);

    }
    else
    {
      LOG.error("Error udpating timestamp!");
    }
  }
}
