package com.qualcomm.denali.cxsinterface;

/**
 * Told whenever the engine has changed its data.
 */
public interface ContextEngineSignalInterface {
	void ContextEngineUpdate();
}
