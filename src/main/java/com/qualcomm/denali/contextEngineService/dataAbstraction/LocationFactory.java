package com.qualcomm.denali.contextEngineService.dataAbstraction;

import android.content.Context;

/**
 * Hands out the engine's location managers. There is one factory at a time: the default one
 * ({@link #createDefaultFactory}) gives managers on the platform location service; another source
 * of fixes subclasses this class, overrides {@link #createLocationManager()} and installs itself
 * with {@link #setLocationFactory}.
 */
public class LocationFactory {

	private static LocationFactory theFactory;

	protected final Context context;

	protected LocationFactory(Context context) {
		this.context = context;
	}

	protected static synchronized void setLocationFactory(LocationFactory factory) {
		theFactory = factory;
	}

	/** Installs the platform factory, for when no other source of fixes can be had. */
	public static synchronized void createDefaultFactory(Context context) {
		theFactory = new LocationFactory(context);
	}

	public static synchronized LocationFactory theLocationFactory() {
		return theFactory;
	}

	public LocationManager createLocationManager() {
		return new LocationManagerAndroidImpl(context);
	}

	public static synchronized void close() {
		theFactory = null;
	}
}
