/*
 * Exposes the location monitoring state from a source that is set after the service connects,
 * returning a new status object for each query.
 */
package com.fenrirel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fenrirel.context.LocationMonitoringStatus;
import com.zalsavo.faar.service.location.AirplaneModeAware;
import com.zalsavo.faar.service.location.MonitoringState;

public class MonitoringStateWatcher {
    public static final Logger LOG = LoggerFactory.getLogger(MonitoringStateWatcher.class);
    private AirplaneModeAware locationControl;

    public static class StateTranslator extends MonitoringState implements LocationMonitoringStatus {
        /**
         * Takes the four flags from the source once, at construction.
         */
        public StateTranslator(MonitoringState source) {
            setEnabled(source.isEnabled());
            setGpsEnabled(source.isGpsEnabled());
            setWifiEnabled(source.isWifiEnabled());
            setInAirplaneMode(source.isInAirplaneMode());
        }
    }

    public LocationMonitoringStatus getLocationMonitoringStatus() {
        // Before setLocationControl has been given a source, callers get null rather than a
        // status.
        if (this.locationControl == null) {
            return null;
        }
        return new StateTranslator(this.locationControl.getMonitoringState());
    }

    public synchronized void setLocationControl(AirplaneModeAware locationControl) {
        this.locationControl = locationControl;
    }
}
