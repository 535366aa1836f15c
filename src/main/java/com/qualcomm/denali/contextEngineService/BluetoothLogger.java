/*
 * Records Bluetooth activity in three tables: device identities in BluetoothInfoTable, each
 * sighting in BluetoothScanTable and each connection session in BluetoothConnectionTable. An inner
 * listener receives callbacks from the shared BluetoothManager, with sightings arriving through
 * onDeviceFound and connection changes through onConnectionStateChanged. The logger is itself a
 * recurring task whose runs request scans, and it also drives a BluetoothLogPurgeTask on its own
 * schedule. The expected order is init, an optional setConfig, then start and later stop; init
 * builds the listener and the default config that the other methods need.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothListener;
import com.qualcomm.denali.contextEngineService.dataAbstraction.BluetoothManager;

import java.util.HashMap;
import java.util.Map;

public class BluetoothLogger extends DenaliContextEngineRecurringTask
implements DenaliContextEnginePlugin
{


    /**
     * The map keeps the connect time for each address, so that a later disconnect can find the row
     * its connect inserted.
     */
    private final class BluetoothEventListener implements BluetoothListener, Runnable
    {
        private String address;
        private long connectionStartTime;
        private final Map<String, Long> connectionStarts = new HashMap<String, Long>();

        private BluetoothEventListener()
        {
        }

        /**
         * A connect inserts a row whose start and end are both now, and the matching disconnect
         * updates that row, found by info row and start time, with the real end. Example: a
         * connect at 1000 inserts start 1000 and end 1000; a disconnect at 1600 changes the end to
         * 1600. No row is written for a device missing from BluetoothInfoTable, so a scan must
         * have seen the device first.
         */
        @Override
        public final void onConnectionStateChanged(BluetoothListener.ConnectionState connectionState, String deviceAddress)
        {
            boolean connected;
            long now;
            Cursor cursor;
            ContentValues contentvalues;
            if(connectionState == BluetoothListener.ConnectionState.CONNECTED)
                connected = true;
            else
                connected = false;
            if(connected)
            {
                address = deviceAddress;
                connectionStartTime = System.currentTimeMillis() / 1000L;
                connectionStarts.put(deviceAddress, Long.valueOf(connectionStartTime));
            }
            else if(connectionStarts.containsKey(deviceAddress))
            {
                address = deviceAddress;
                // Removing the entry means a repeated disconnect for the same address no longer
                // finds a start time in the map.
                connectionStartTime = connectionStarts.remove(deviceAddress).longValue();
            }
            cursor = logger.dbAdapter._database.query(true, "BluetoothInfoTable", new String[] {
                "rowid"
            }, "address= ?", new String[] { String.valueOf(address) }, null, null, null, null);
            cursor.moveToFirst();
            if(!cursor.isAfterLast())
            {
                contentvalues = new ContentValues();
                contentvalues.put("infoRow", Integer.valueOf(cursor.getInt(0)));
                contentvalues.put("connectionStart", Long.valueOf(connectionStartTime));
                now = System.currentTimeMillis() / 1000L;
                contentvalues.put("connectionEnd", Long.valueOf(now));
                // The TOW columns hold CommonUtils.GetTOW of each time; the query side filters on
                // these columns for time windows.
                contentvalues.put("connectionStartTow", Long.valueOf(CommonUtils.GetTOW(connectionStartTime)));
                contentvalues.put("connectionEndTow", Long.valueOf(CommonUtils.GetTOW(now)));
                try
                {
                    if(connected)
                        logger.dbAdapter._database.insert("BluetoothConnectionTable", null, contentvalues);
                    else
                        logger.dbAdapter._database.update("BluetoothConnectionTable", contentvalues, (new StringBuilder("infoRow =")).append(cursor.getInt(0)).append(" AND connectionStart= ").append(connectionStartTime).toString(), null);
                }
                catch(SQLiteException sqliteexception)
                {
                    LOG.error("Error in getting the Bluetooth connection table", sqliteexception);
                }
                // This runs even after a caught SQL error; the query side reports this value as
                // its result timestamp.
                logger.dbAdapter.updateComponentTimestamp(logger.COMPONENT_NAME,System.currentTimeMillis()
                        / 1000L);
            }
            cursor.close();
        }

        /**
         * Makes sure the device has an info row carrying its latest name, then appends one scan
         * row that points to it.
         */
        @Override
        public final void onDeviceFound(String deviceAddress, String deviceName, short scanLevel)
        {
            long now = System.currentTimeMillis() / 1000L;
            Cursor cursor = logger.dbAdapter._database.query(true, "BluetoothInfoTable", new String[] {
                "rowid", "name"
            }, "address= ?", new String[] { String.valueOf(deviceAddress) }, null, null, null, null);
            cursor.moveToFirst();
            if(!cursor.isAfterLast())
            {
                String storedName = cursor.getString(cursor.getColumnIndex("name"));
                // The name is rewritten only when it differs, and a null on exactly one side
                // counts as a difference.
                if((storedName == null && deviceName != null) || (storedName != null && (deviceName == null || storedName.compareTo(deviceName) != 0)))
                {
                    ContentValues contentvalues = new ContentValues();
                    contentvalues.put("address",deviceAddress);
                    contentvalues.put("name",deviceName);
                    logger.dbAdapter._database.update("BluetoothInfoTable",contentvalues,(new StringBuilder("rowid =")).append(cursor.getInt(0)).toString(), null);
                }
            } else
            {
                // A new device is inserted and then read back by address to get the rowid that the
                // scan row refers to.
                DBUtil.insert(logger.dbAdapter._database,"BluetoothInfoTable",new DBUtil.ContentValue[] {
                    new DBUtil.ContentValue("address", deviceAddress), new DBUtil.ContentValue("name", deviceName)
                });
                cursor.close();
                cursor = logger.dbAdapter._database.query(true,"BluetoothInfoTable",new String[] {
                "rowid" }, "address= ?", new String[] { String.valueOf(deviceAddress) }, null, null, null, null);
                cursor.moveToFirst();
            }
            DBUtil.insert(logger.dbAdapter._database,"BluetoothScanTable", new DBUtil.ContentValue[] {
                new DBUtil.ContentValue("infoRow", cursor.getInt(0)),
                new DBUtil.ContentValue("scanTimestamp", now),
                new DBUtil.ContentValue("scanLevel", scanLevel),
                new DBUtil.ContentValue("scanTimestampTow", CommonUtils.GetTOW(now))
            });
            cursor.close();
            String.format("Bluetooth device handling done.");
            logger.dbAdapter.updateComponentTimestamp(logger.COMPONENT_NAME,System.currentTimeMillis()
                    / 1000L);
        }

        @Override
        public final void run()
        {
            // Each recurring run only asks the shared manager to scan; nothing is written to the
            // database here.
            BluetoothManager.theBluetoothManager().startScan();
        }

        /**
         * Alias of the outer logger, used for its adapter and component name.
         */
        private BluetoothLogger logger = BluetoothLogger.this;
    }


    /**
     * The purge task is created here so that init and applyConfig can later set its interval and
     * run-time parameter.
     */
    public BluetoothLogger()
    {
        configValues = new HashMap<String, Integer>();
        truncateTask = new BluetoothLogPurgeTask(this);
        _taskRunTimeParam =  -1L;
    }

    /**
     * Copies the three scheduling keys into both tasks and restarts them if running, so new
     * intervals take effect. It needs all three keys present, because a missing key makes
     * intValue() throw NullPointerException; init seeds defaults for this reason.
     */
    private void applyConfig()
    {
        _taskRunIntervalMS = configValues.get("logIntervalMS").intValue();
        truncateTask._taskRunIntervalMS = configValues.get("LogTruncateIntervalMS").intValue();
        truncateTask._taskRunTimeParam = configValues.get("LogTruncateRunTimeMS").intValue();
        if(isRunning())
        {
            Stop();
            Start();
        }
    }

    @Override
    public long ProcessTask()
    {
        // Combines the two tasks' results by taking the smaller one.
        return Math.min(super.ProcessTask(), truncateTask.ProcessTask());
    }

    @Override
    public boolean Run()
    {
        listener.run();
        return true;
    }

    @Override
    public void Start()
    {
        super.Start();
        truncateTask.Start();
    }

    @Override
    public void Stop()
    {
        super.Stop();
        truncateTask.Stop();
    }

    @Override
    public void init(Context context, DenaliDBAdapter denaliDBAdapter)
    {
        listener = new BluetoothEventListener();
        configValues.put("logIntervalMS", Integer.valueOf(0x1b7740));
        configValues.put("logTimeWindow", Integer.valueOf(0x278d00));
        configValues.put("LogTruncateRunTimeMS", Integer.valueOf(0));
        configValues.put("LogTruncateIntervalMS", Integer.valueOf(0x5265c00));
        truncateTask._taskRunIntervalMS = 0x5265c00L;
        truncateTask._taskRunTimeParam = 0L;
        dbAdapter = denaliDBAdapter;
        String componentVersion = dbAdapter.getComponentVersion(COMPONENT_NAME);
        // A missing or different stored version drops and recreates all three tables, discarding
        // logged data; an SQL error is logged and init continues.
        if(componentVersion == null || !componentVersion.equals("1.0.0a1"))
            try
            {
                DBUtil.recreate(dbAdapter._database, "BluetoothInfoTable", DenaliContextEngineConstants.BluetoothInfoTableSchema);
                DBUtil.recreate(dbAdapter._database, "BluetoothScanTable", DenaliContextEngineConstants.BluetoothScanTableSchema);
                DBUtil.recreate(dbAdapter._database, "BluetoothConnectionTable", DenaliContextEngineConstants.BluetoothConnectionTableSchema);
            }
            catch(SQLiteException sqliteexception)
            {
                LOG.error("Error in recreating the bluetooth table", sqliteexception);
            }
        // The version is recorded even when recreating the tables failed.
        dbAdapter.recordComponentVersion(COMPONENT_NAME, "1.0.0a1");
        applyConfig();
    }

    @Override
    public long process()
    {
        return ProcessTask();
    }

    @Override
    public void setConfig(String config[][])
    {
        // Each entry is a key and integer-text pair, both trimmed. A non-numeric value makes
        // parseInt throw NumberFormatException, and a later entry with the same key wins. An empty
        // array changes nothing and skips the restart.
        int count = config.length;
        for(int i = 0; i < count; i++)
        {
            String entry[] = config[i];
            configValues.put(entry[0].trim(), Integer.valueOf(Integer.parseInt(entry[1].trim())));
        }

        if(count > 0)
            applyConfig();
    }

    @Override
    public void start()
    {
        // The listener is registered before the tasks start, and stop reverses this by stopping
        // the tasks before unregistering it.
        BluetoothManager.theBluetoothManager().registerListener(listener);
        Start();
    }

    @Override
    public void stop()
    {
        Stop();
        BluetoothManager.theBluetoothManager().unregisterListener(listener);
    }

    public static final Logger LOG = LoggerFactory.getLogger(com.qualcomm.denali.contextEngineService.BluetoothLogger.class);
    public static final String COMPONENT_NAME = "BluetoothLogger";
    /**
     * Set in init, and used by the listener through its logger alias.
     */
    DenaliDBAdapter dbAdapter;
    private BluetoothEventListener listener;
    final Map<String, Integer> configValues;
    /**
     * Purge task that is started, stopped and processed together with this logger.
     */
    private final DenaliContextEngineRecurringTask truncateTask;

}
