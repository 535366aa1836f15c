/*
 * Keeps the engine's boolean settings in a private preferences file, reading straight from it.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * {@link PreferencePersistance} in the shared preferences file "DENALI_PREFERENCES".
 */
public class PreferencePersistanceAndroidImpl implements PreferencePersistance {

	public static final String PREFERENCES_NAME = "DENALI_PREFERENCES";

	private final SharedPreferences preferences;

	public PreferencePersistanceAndroidImpl(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	@Override
	public void setBoolean(String key, boolean value) {
		// commit writes to storage before returning, so the value is persisted once this call
		// ends.
		preferences.edit().putBoolean(key, value).commit();
	}

	@Override
	public void clear() {
		// Removes every key in the file, not only ones set here.
		preferences.edit().clear().commit();
	}
}
