package com.qualcomm.denali.contextEngineService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

class ChargingStatePurgeTask extends DenaliContextEngineRecurringTask {
	private Logger log = LoggerFactory.getLogger(ChargingStatePurgeTask.class);
	
	DenaliDBAdapter dbAdapter;
	int maxEntries;
	int retentionDays;
	
	@Override
	public boolean Run() {
		try {
			// Begun first, so that the finally block always ends a transaction that was begun.
			dbAdapter._database.beginTransaction();
			// Cutoff in epoch seconds. For example, 30 retention days subtracts 2,592,000 from
			// now.
			int maxtime = (int)(System.currentTimeMillis() / 1000) - (retentionDays * 24 * 60 * 60);
			// the stricter of the time window and the log size limit wins
			Cursor cursor = dbAdapter._database.rawQuery("SELECT timestamp FROM ChargingStateTable ORDER BY timestamp DESC LIMIT 1 OFFSET " + maxEntries, null);
			// No row means the table holds at most maxEntries rows, so only the time window
			// applies.
			if (cursor.moveToFirst()) {
				int time = cursor.getInt(0);
				if (time > maxtime) maxtime = time;
			}
			cursor.close();
			// Rows stamped exactly at the cutoff are kept.
			int count = dbAdapter._database.delete("ChargingStateTable", "timestamp < " + maxtime, null);
			dbAdapter._database.setTransactionSuccessful();
		} catch (SQLiteException E) {
			log.error("" + E);
			return false;
		} finally {
			dbAdapter._database.endTransaction();
		}
		return true;
	}
	
}
