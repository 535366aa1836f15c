package com.qualcomm.denali.contextEngineService;

import android.content.Context;

import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * PositionLogger implementing {@link DenaliContextEnginePlugin} plugin interface.<br>
 * It persists location fixes into a data file which later can be read using 
 * {@link PositionLogReader#getLocations}. <br>
 * Behavior of this component is controlled by these parameters:<br>
 * {@code fixMS} - minimum time between requested location updates; <br>
 * {@code fileTimeWindow} - time window of the fixes in the data file; <br>
 * {@code fixPadMS} - fix padding duration; and <br>
 * {@code LogTruncateRunTimeMS}, {@code LogTruncateIntervalMS} - schedule of the log truncation task.<br>
 * <p>
 * @see DenaliContextEnginePlugin
 */
public class PositionLogger extends Observable implements DenaliContextEnginePlugin {
	public static final Logger LOG = LoggerFactory.getLogger(PositionLogger.class);
	public static final String POSITION_LOG_FILE_PATH = "vupositionlog";
	
	/**
	 * Message from this component indicating that the location fixes were purged.
	 */
	public static final String msg_LocationFileFixPurged = "LocationFileFixPurged";
	/**
	 * Message from this component indicating that a new location fix was received.
	 */
	public static final String msg_LocationFixReceived = "LocationFixReceived";
	
	private LocationManager locationManager;
	private final LocationListener locationListener;
	Context context;
	boolean running = false;
	long lastFixTime = -1;
	long lastLogTime = -1;
	
    final DenaliContextEngineRecurringTask truncateTask = new PositionLogFixPurgeTask(this);
    
    /**
     * Interface to expose data properties of this component that users can configure and control.
     */
    interface DurationSetting {
		long getDuration();
		void setDuration(long duration);
	}
    final DurationSetting fixWindow = new FixIntervalSetting(this);
	final DurationSetting fileTimeWindow = new RetentionSetting(this);
	final DurationSetting fixPad = new FixPadSetting();
	private final DurationSetting truncateRunTime = new PositionLogRunTimeBinding(this);
	private final DurationSetting truncateInterval = new PositionLogIntervalBinding(this);

    private final Map<String, DurationSetting> settingsByName = new HashMap<String, DurationSetting>();

	public PositionLogger() {
		// 30 minutes between fixes, 30 days of fixes in the data file
		this(1800000L, 2592000000L);
	}

    public PositionLogger(long minUpdateTimeMsec, long fileTimeWindowMsec) {
		
		super();
		this.locationListener = new PositionLocationReceiver(this);
		
		fixWindow.setDuration(minUpdateTimeMsec);
        fileTimeWindow.setDuration(fileTimeWindowMsec);

        // The truncation task is scheduled with run time parameter 0 and repeats every 86400000
        // ms, which is 24 hours.
        truncateTask._taskRunTimeParam = 0;
        truncateTask._taskRunIntervalMS = 86400000L;
    }
	
	/**
	 * Readers get a FileInputStream and writers a FileOutputStream, and callers cast to those
	 * types. MODE_APPEND keeps the existing content, while MODE_PRIVATE truncates the file to zero
	 * length.
	 */
	static Closeable openFile(Context context, String fileName, boolean isReader, boolean isAppender)
			throws FileNotFoundException {
		if (isReader) {
			return context.openFileInput(fileName);
		} else {
			int mode = isAppender ? Context.MODE_APPEND : Context.MODE_PRIVATE;
			return context.openFileOutput(fileName, mode);
		}
	}

	/** A writer: appends to the file, or truncates it when isAppender is false. */
	static Closeable openFile(Context context, String fileName, boolean isAppender)
			throws FileNotFoundException {
		return openFile(context, fileName, false, isAppender);
	}

	/** Widened so that the receiver and the purge task of this package can mark a change. */
	@Override
	protected synchronized void setChanged() {
		super.setChanged();
	}
	
    final void startLocationUpdates() {
    	locationManager.requestUpdates(locationListener, fixWindow.getDuration());
    }
    
    final void stopLocationUpdates() {
    	locationManager.removeUpdates(locationListener);
    }

    /**
     * Copies {@code sourceFile} data file to {@code targetFile} in {@code context}.
     * @param context context in which the data source file resides
     * @param sourceFile source data file
     * @param targetFile target data file
     * @throws IOException
     */
    public static void copyFile(Context context, String sourceFile, String targetFile) throws IOException{
		FileChannel source = ((FileInputStream)PositionLogger.openFile(context, sourceFile, true, false)).getChannel();
		// The target is opened in MODE_PRIVATE, so any earlier content of targetFile is replaced,
		// not appended to.
		FileChannel destination = ((FileOutputStream)PositionLogger.openFile(context, targetFile, false, false)).getChannel();
		try {
			// This copies from position 0 up to the source size as measured at the moment of the
			// call.
			source.transferTo(0, source.size(), destination);
		} catch(IOException fe) {
			throw fe;
		} finally {
			if (source != null) {
				source.close();
			}
			if(destination != null) {
				destination.close();
			}
		}
	}

    @Override
    protected void finalize() {
		// Stops location updates and the truncation task if the instance is collected while still
		// running.
		stop();
    }

    @Override
	public void init(Context context, DenaliDBAdapter adapter) {
		// start() and stop() do nothing until init has set the location manager.
		this.locationManager = LocationFactory.theLocationFactory().createLocationManager();

		this.context = context;
        // register this plugin's config properties in its name-to-setting lookup.
        settingsByName.put("fixMS", fixWindow);
        settingsByName.put("fileTimeWindow", fileTimeWindow);
        settingsByName.put("fixPadMS", fixPad);
        
        settingsByName.put("LogTruncateRunTimeMS", truncateRunTime);
        settingsByName.put("LogTruncateIntervalMS", truncateInterval);

        // initialize lastFixTime from the first entry of the position log file:
        
        final PositionLogReader.PositionLocationFromFile log = PositionLogReader.getLocations(this.context);
        // If the log is empty, lastFixTime keeps its initial value of -1.
        if ( log.hasNext() ) {
        	PositionLocation posLoc = log.next();
        	lastFixTime = posLoc.location().getTime();
      	}
        log.close();
	}

    @Override
	public long process() {
		return truncateTask.ProcessTask();
	}
	
	/** 
	 * Purges position log data file of all location fixes.
	 * 
	 */
	public void purge() {
		try {
			// Opening in MODE_PRIVATE and closing at once leaves the file empty. Failures are
			// logged and not thrown.
			Closeable file = openFile(context, POSITION_LOG_FILE_PATH, false, false);
			((FileOutputStream)file).close();
		} catch (FileNotFoundException e) {
			LOG.error("Error file not found", e);
		} catch (IOException e) {
			LOG.error("File I/O error", e);
		}		
	}
	
    /**
     * Applies each name/value pair to the matching duration setting. Recognized names:
     * <ul>
     *   <li>{@code fixMS}
     *   <li>{@code fileTimeWindow}
     *   <li>{@code fixPadMS}
     *   <li>{@code LogTruncateRunTimeMS}
     *   <li>{@code LogTruncateIntervalMS}
     * </ul>
     */
    @Override
	public void setConfig(String[][] config) {
        // Names are matched after trimming and must be one of the five registered in init, so this
        // must run after init. Values are parsed as int, so a non-numeric value or one above
        // 2147483647 throws NumberFormatException.
        for (String[] entry : config) {
        	settingsByName.get(entry[0].trim()).setDuration(Integer.valueOf(entry[1].trim()));
        }
	}

    @Override
	public void start() {
		if ( !running && locationManager != null) {
			startLocationUpdates();
			// now start truncation task:
			truncateTask.Run();
			truncateTask.Start();

			// The running flag makes a repeated start() a no-op and gates stop().
			running = true;
		}
	}

    @Override
	public void stop() {
		if ( running && locationManager != null ) {
			stopLocationUpdates();
			// now stop truncation task:
			truncateTask.Stop();
			running = false;
		}
	}
}
