/*
 * Rewrites the position log without fixes older than fileTimeWindow, copying kept fixes to a
 * temporary file and then over vupositionlog, and resets lastFixTime to the first kept fix.
 */
package com.qualcomm.denali.contextEngineService;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class PositionLogFixPurgeTask
extends DenaliContextEngineRecurringTask {
	
	private PositionLogger logger;
	
	PositionLogFixPurgeTask(PositionLogger logger) {
		this.logger = logger;
	}
	
	
	@Override
	final public boolean Run() {
		// Cutoff in epoch milliseconds: with now at 100000000 and a window of 86400000, fixes
		// before 13600000 are removed.
		long timecut =
				(System.currentTimeMillis() -
						logger.fileTimeWindow.getDuration());
		
		// The file is rewritten only when lastFixTime shows a logged fix older than the cutoff; -1
		// skips the work until the receiver logs a new fix.
		if ((logger.lastFixTime > 0) &&
				(logger.lastFixTime < timecut)) {
			try {
				DataOutputStream out =
						new DataOutputStream(
								new BufferedOutputStream((FileOutputStream) PositionLogger.openFile(
						logger.context,
						"vupositionlog.tmp", false)));
				PositionLogReader.PositionLocationFromFile resource =
						PositionLogReader.getLocations(logger.context);
				// Cleared first, then set to the first kept fix; if none is kept it stays -1.
				logger.lastFixTime = -1;
				while (resource.hasNext()) {
					PositionLocation location =
							resource.next();
					if (location.location().getTime() >= timecut) {
						if (logger.lastFixTime == -1) {
							logger.lastFixTime =
									location.location().getTime();
						}
						new LocationSerialHelper(location).writeData(out);
					}
				}
				resource.close();
				out.flush();
				out.close();
				
				PositionLogger.copyFile(
						logger.context,
						"vupositionlog.tmp",
						"vupositionlog");
				logger.context.deleteFile("vupositionlog.tmp");
				
				logger.setChanged();
				logger.notifyObservers("LocationFileFixPurged");
			} catch (FileNotFoundException E) {
				LOG.error("File not found", E);
			} catch (IOException E) {
				LOG.error("File I/O error", E);
			}
		}
		return true;
	}
	
	
}
