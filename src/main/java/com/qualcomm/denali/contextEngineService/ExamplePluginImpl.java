package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//Very simple plugin that can be used as a template
public class ExamplePluginImpl implements DenaliContextEnginePlugin {
	private final ContentValues config;
  private final String pluginName;
  private ComputeTask computeTask;
  private DataLoggerTask dataLoggerTask;
  private DenaliDBAdapter dbAdapter;

  public static final Logger LOG = LoggerFactory.getLogger(ExamplePluginImpl.class);	

  // Constructor
  public ExamplePluginImpl() {		
    // Class.toString gives "class " plus the full class name. This string is the component key
    // stored in DataLoggerInfoTable.
    pluginName = getClass().toString();		          
    config = new ContentValues();
  }
  	
  @Override
  public void init(Context context, DenaliDBAdapter dbAdapter) {
		// Set the default values
		config.put("computeIntervalMS", 86400000);		// Compute once per 24 hr
		config.put("computeRunTime", 0);
		// 1000*60*2 = 120000 ms.
		config.put("computeRetryIntervalMS", 1000*60*2); // Retry after 2 mins

		config.put("dataLoggerIntervalMS", 30*60*1000);		// Log data once every half hour
		config.put("dataLoggerRunTime", 0);
		// The key keeps this exact spelling. start() reads the same spelling, so setConfig must
		// use it too.
		config.put("dataLoggereRetryIntervalMS", 1000*60*2);  // Retry after 2 mins

		this.dbAdapter = dbAdapter;

		// Inform the DB that the component exists. Make sure you do this before starting the plugin
		this.dbAdapter.recordComponentVersion(pluginName, "1.0.0a1");

		// Create the tasks that the plugin is to use
		dataLoggerTask = new DataLoggerTask();
		computeTask = new ComputeTask();
  }

  // Start the plugin again. Its important to reset these before starting the tasks
  @Override
  public void start() {
		// Values replaced through setConfig are stored as strings. getAsInteger parses them back,
		// so they must be integer text.
		dataLoggerTask._taskRunIntervalMS = config.getAsInteger("dataLoggerIntervalMS");
		dataLoggerTask._taskRunTimeParam = config.getAsInteger("dataLoggerRunTime");
		dataLoggerTask._taskRetryDelayMS = config.getAsInteger("dataLoggereRetryIntervalMS");
        dataLoggerTask.Start();

        computeTask._taskRunIntervalMS = config.getAsInteger("computeIntervalMS");
        computeTask._taskRunTimeParam = config.getAsInteger("computeRunTime");
        computeTask._taskRetryDelayMS = config.getAsInteger("computeRetryIntervalMS");
        computeTask.Start(); 
  	}

  // stop the plugin
  @Override
  public void stop() {
		dataLoggerTask.Stop();  
		computeTask.Stop();
  	}
  
	// Process the tasks of the plugin
  @Override
  public long process() {
  	// Should return a the amount of time the plugin can sleep for before it wakes again. DataLogger is executed once per 30 min
  	// and compute once per day in this example
  	return Math.min(dataLoggerTask.ProcessTask(), computeTask.ProcessTask());  
  }

  // Method to take in the configuration, used to change the run time of the plugin
  @Override
  public void setConfig(String keyValuePairs[][]) {
		// Each element needs at least two entries. Keys and values are trimmed, and each value
		// replaces any earlier one for its key.
		for(final String[] element : keyValuePairs) {
			config.put(element[0].trim(), element[1].trim());
		}

		//Stop the plugin if its running
		if(dataLoggerTask.isRunning() || computeTask.isRunning())
		{
			// Tasks restart here only if either was running. A stopped plugin picks up the new
			// values when start() next copies them from config.
			computeTask.Stop();
			dataLoggerTask.Stop();

			// Start the plugin again
			start();
		}
  }

  // Template of a task that logs data: here it only records that the plugin ran
  class DataLoggerTask extends DenaliContextEngineRecurringTask {
    @Override
    public boolean Run() {
      dbAdapter.updateComponentTimestamp(pluginName, System.currentTimeMillis() / 1000);
      return true;
    }
  }

  // Template of a task that computes from the logged data: here there is nothing to compute
  class ComputeTask extends DenaliContextEngineRecurringTask {
    @Override
    public boolean Run() {
      return true;
    }
  }

}
