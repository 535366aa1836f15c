/*
 * Mutable holder for one location fix in the client facade's form. TypeConverter fills all five
 * fields from a LocationFix.
 */
package com.fenrirel.context.fixes;

/**
 * One location fix as the client facade reports it.
 */
public class Fix {
    /**
     * Primitive fields default to zero and provider to null, so an unset Fix reads as latitude 0,
     * longitude 0.
     */
    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;
    private String provider;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(final float accuracy) {
        this.accuracy = accuracy;
    }

    public long getTime() {
        return time;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(final String provider) {
        this.provider = provider;
    }
}
