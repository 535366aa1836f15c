/*
 * Holds one position as plain mutable fields. LocationUpdates fills every field from an Android
 * Location; CircleChecker and PolygonMath build fixes with only latitude and longitude set.
 */
package com.zalsavo.faar.service.location;

/**
 * A position from a location provider: coordinates, accuracy in metres, provider name and time.
 */
public class LocationFix {
    private double latitude;
    private double longitude;
    /**
     * Metres; FixStore treats a fix as reliable only up to 200.
     */
    private float accuracy;
    private String provider;
    /**
     * Milliseconds, as given by the provider; FixStore compares it with System.currentTimeMillis
     * to judge a fix's age.
     */
    private long time;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
