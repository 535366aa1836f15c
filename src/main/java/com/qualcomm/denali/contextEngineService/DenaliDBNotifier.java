package com.qualcomm.denali.contextEngineService;

/**
 * Told by the adapter when a component has written to the database.
 */
public interface DenaliDBNotifier {
	void DatabaseChanged(String tableName);
}
