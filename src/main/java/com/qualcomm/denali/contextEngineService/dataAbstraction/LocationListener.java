/*
 * Receives each fix a LocationManager delivers after requestUpdates.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

public interface LocationListener {
	void onLocationChanged(Location location);
}
