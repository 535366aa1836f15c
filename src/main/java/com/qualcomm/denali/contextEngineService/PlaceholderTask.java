/*
 * Recurring task whose Run does no work and reports success every time.
 */
package com.qualcomm.denali.contextEngineService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PlaceholderTask extends DenaliContextEngineRecurringTask {
	private Logger log = LoggerFactory.getLogger(PlaceholderTask.class);
	
	@Override
	public boolean Run() {
		return true;
	}
	
}
