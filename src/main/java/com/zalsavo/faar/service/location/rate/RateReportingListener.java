/*
 * Reacts to location and skipped-location callbacks by scaling the rate from the RateCalculator
 * and passing it to a LocationStateListener when it is above one. It never vetoes sending, and
 * skips are handled exactly like locations.
 */
package com.zalsavo.faar.service.location.rate;

import com.fenrirel.context.util.RateCalculator;
import com.zalsavo.faar.service.location.LocationStateListener;
import com.zalsavo.faar.service.location.LocationUpdateListener;
import com.zalsavo.faar.service.location.PlaceEvent;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;

import java.util.List;

/**
 * Listener that adjusts the location rate from the current rate of movement.
 * 
 */
public class RateReportingListener implements LocationUpdateListener
{

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(RateReportingListener.class);

    private final RateCalculator rateCalculator;
    private LocationStateListener listener;

    public RateReportingListener(RateCalculator rateCalculator)
    {
        this.rateCalculator = rateCalculator;
    }

    public final void setListener(LocationStateListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onLocation(ConsumptionPreferences prefs)
    {
        // The rate is divided by 60 before the check: a rate of 90 gives 1.5 and is passed on,
        // while 60 gives 1.0 and is dropped, as is anything lower. setListener must be called
        // first, because listener is used without a null check.
        double roundedRate = rateCalculator.getRate() / 60.0;
        if (roundedRate > 1d)
        {
            listener.adjustRate(roundedRate);
        }
    }

    @Override
    public final boolean shouldSend(ConsumptionPreferences prefs, List<PlaceEvent> events)
    {
        return true;
    }

    @Override
    public final void onSkipped(ConsumptionPreferences prefs)
    {
        // Skipped updates still re-evaluate the rate, so adjustments continue while no location is
        // being sent.
        onLocation(prefs);
    }

}
