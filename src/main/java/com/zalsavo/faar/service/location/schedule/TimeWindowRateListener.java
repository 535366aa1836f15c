/*
 * Applies a fixed 1.5 rate adjustment to the LocationStateListener on each location callback that
 * falls between 22:00 and 05:59 local time while the SensorMonitor reports inactive. Sending is
 * never blocked, and skipped updates trigger nothing. setListener must be called before the first
 * night-time callback.
 */
package com.zalsavo.faar.service.location.schedule;

import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.location.LocationStateListener;
import com.zalsavo.faar.service.location.LocationUpdateListener;
import com.zalsavo.faar.service.location.PlaceEvent;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.location.sensors.SensorMonitor;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Listener that slows the location rate during night hours while the sensor monitor is not active
 * 
 */
public final class TimeWindowRateListener implements LocationUpdateListener
{

    private LocationStateListener listener;
    private final Defaults settings;
    private final SensorMonitor sensorMonitor;

    public TimeWindowRateListener(Defaults settings, SensorMonitor sensorMonitor)
    {
        this.settings = settings;
        this.sensorMonitor = sensorMonitor;
    }

    public final void setListener(LocationStateListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onLocation(ConsumptionPreferences prefs)
    {
        if (!sensorMonitor.isActive())
        {
            // The hour is taken in the device's default time zone, so a change of zone shifts the
            // window.
            Calendar cal = new GregorianCalendar(TimeZone.getDefault());
            cal.setTimeInMillis(System.currentTimeMillis());
            int hr = cal.get(Calendar.HOUR_OF_DAY);
            // The window wraps past midnight, hence the OR: hours 23 and 3 count as night, while 6
            // and 21 do not.
            boolean nightTime = hr >= 22 || hr < 6;
            if (nightTime)
            {
                listener.adjustRate(1.5);
            }
        }
    }

    @Override
    public final boolean shouldSend(ConsumptionPreferences prefs, List<PlaceEvent> events)
    {
        return true;
    }

    /**
     * Skipped updates make no adjustment, so the night slowdown only follows delivered locations.
     */
    @Override
    public final void onSkipped(ConsumptionPreferences prefs)
    {
    }

}
