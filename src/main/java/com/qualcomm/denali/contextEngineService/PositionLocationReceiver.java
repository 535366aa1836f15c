/*
 * Receives location fixes, drops those arriving too soon after the last logged one, appends the
 * rest to the vupositionlog file and then notifies the logger's observers.
 */
package com.qualcomm.denali.contextEngineService;

import com.qualcomm.denali.contextEngineService.dataAbstraction.Location;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class PositionLocationReceiver
implements LocationListener {
	
	private PositionLogger logger;
	
	PositionLocationReceiver(PositionLogger logger) {
		this.logger = logger;
	}


	@Override
	final public void onLocationChanged(Location location) {
		// Throttle: with window 1800000 and pad 60000, a fix logged at time 1000000 blocks any fix
		// timed before 2740000; a lastLogTime of zero or less lets any fix through.
		if ((logger.lastLogTime > 0 &&
				(logger.lastLogTime + (logger.fixWindow.getDuration() -
						logger.fixPad.getDuration())) >
						location.getTime()))
			return;
		logger.lastLogTime =
				location.getTime();
		// Set only while it is -1, so it keeps the first fix logged since the last purge reset.
		if (logger.lastFixTime == -1) {
			logger.lastFixTime =
					location.getTime();
		}
		PositionLocation position =
				new PositionLocation(location);
		DataOutputStream out = null;
		try {
			LocationSerialHelper serial =
					new LocationSerialHelper(position);
			out =
					new DataOutputStream(
							new BufferedOutputStream((FileOutputStream) PositionLogger.openFile(
					logger.context, "vupositionlog", true)));
			serial.writeData(out);
			out.flush();
		} catch (IOException E) {
			PositionLogger.LOG.error("File I/O error", E);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException E) {
					PositionLogger.LOG.error("File I/O error", E);
				}
			}
		}
		logger.setChanged();
		logger.notifyObservers("LocationFixReceived");
	}
}
