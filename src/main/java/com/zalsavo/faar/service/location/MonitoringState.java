/*
 * Holds whether location is on, and whether GPS, Wi-Fi and airplane mode are, as plain flags that
 * stay false until set. FixStore.getMonitoringState creates and fills a new one on each call.
 */
package com.zalsavo.faar.service.location;

/**
 * A snapshot of whether location monitoring is on, and of the GPS, Wi-Fi and airplane mode.
 */
public class MonitoringState {
    /**
     * Set by FixStore when either the GPS or the network provider is enabled.
     */
    private boolean enabled;
    private boolean gpsEnabled;
    private boolean wifiEnabled;
    /**
     * Set by FixStore from the global airplane-mode setting.
     */
    private boolean inAirplaneMode;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    public boolean isInAirplaneMode() {
        return inAirplaneMode;
    }

    public void setInAirplaneMode(boolean inAirplaneMode) {
        this.inAirplaneMode = inAirplaneMode;
    }
}
