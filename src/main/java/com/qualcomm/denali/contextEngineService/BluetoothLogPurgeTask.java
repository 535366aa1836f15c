/*
 * Recurring task that deletes Bluetooth scan and connection rows older than the configured
 * logTimeWindow, counting in seconds.
 */
package com.qualcomm.denali.contextEngineService;

final class BluetoothLogPurgeTask
extends DenaliContextEngineRecurringTask {
	
	private BluetoothLogger logger;
	
	BluetoothLogPurgeTask(BluetoothLogger bluetoothLogger) {
		this.logger = bluetoothLogger;
	}
	
	@Override
	final public boolean Run() {
		// Cutoff in epoch seconds: at 10000 s now with a window of 3600, rows with scanTimestamp
		// or connectionEnd below 6400 are deleted.
		long timecut =
				(System.currentTimeMillis() / 1000) -
					logger.configValues.get("logTimeWindow");
        
		logger.dbAdapter._database.delete(
        		"BluetoothScanTable",
        		String.format(
        				"%s < %d",
        				"scanTimestamp",
        				timecut),
        		null);
        
        logger.dbAdapter._database.delete(
        		"BluetoothConnectionTable",
        		String.format(
        				"%s < %d",
        				"connectionEnd",
        				timecut),
        		null);
		return true;
	}
}
