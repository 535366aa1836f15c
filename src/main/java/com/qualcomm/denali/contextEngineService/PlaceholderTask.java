package com.qualcomm.denali.contextEngineService;

import logging.api.Logger;
import logging.api.LoggerFactory;

class PlaceholderTask extends DenaliContextEngineRecurringTask {
	private Logger log = LoggerFactory.getLogger(PlaceholderTask.class);
	
	/**
	 * Does no work and always reports success.
	 */
	@Override
	public boolean Run() {
		return true;
	}
	
}
