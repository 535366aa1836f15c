package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * One location fix as the engine sees it, whatever source it came from.
 */
public interface Location {
	/** Fix time in epoch milliseconds. */
	long getTime();

	double getLatitude();

	double getLongitude();

	/** Accuracy radius in metres. */
	float getAccuracy();

	String getProvider();
}
