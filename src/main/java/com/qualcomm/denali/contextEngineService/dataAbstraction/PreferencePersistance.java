package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * Keeps the engine's settings across runs.
 */
public interface PreferencePersistance {
	boolean getBoolean(String key, boolean defaultValue);

	void setBoolean(String key, boolean value);

	void clear();
}
