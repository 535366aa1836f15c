/*
 * Adapts a platform location to the engine's Location interface by forwarding every getter and
 * setter to the wrapped object; the provider constructor makes an empty fix that the setters then
 * fill in, as the position log reader does.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * A {@link Location} backed by a platform {@link android.location.Location}.
 */
public class LocationAndroidImpl implements Location {

	/**
	 * Held by reference, so the setters change this same platform object for anyone else holding
	 * it.
	 */
	private final android.location.Location location;

	public LocationAndroidImpl(android.location.Location location) {
		this.location = location;
	}

	public LocationAndroidImpl(String provider) {
		this.location = new android.location.Location(provider);
	}

	@Override
	public long getTime() {
		return location.getTime();
	}

	@Override
	public double getLatitude() {
		return location.getLatitude();
	}

	@Override
	public double getLongitude() {
		return location.getLongitude();
	}

	@Override
	public float getAccuracy() {
		return location.getAccuracy();
	}

	@Override
	public String getProvider() {
		return location.getProvider();
	}

	public void setTime(long time) {
		location.setTime(time);
	}

	public void setLatitude(double latitude) {
		location.setLatitude(latitude);
	}

	public void setLongitude(double longitude) {
		location.setLongitude(longitude);
	}

	public void setAccuracy(float accuracy) {
		location.setAccuracy(accuracy);
	}
}
