package com.qualcomm.denali.contextEngineService.dataAbstraction;

public interface LocationManager {
	/** Delivers fixes to listener, at most about one each time milliseconds. */
	void requestUpdates(LocationListener listener, long time);

	void removeUpdates(LocationListener listener);
}
