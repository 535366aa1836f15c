package com.zalsavo.faar.service.location.chain;

import com.zalsavo.faar.service.location.ChainLink;
import com.zalsavo.faar.service.location.LocationStateListener;
import com.zalsavo.faar.service.location.PlaceEvent;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.location.sensors.SensorConfidence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class SensorFixStrategy implements ChainLink {
    private static final Logger LOG = LoggerFactory.getLogger(SensorFixStrategy.class);
    private final SensorConfidence sensors;
    private final PlaceEventCoordinator coordinator;

    private LocationStateListener target;

    public SensorFixStrategy(final SensorConfidence sensors, final PlaceEventCoordinator coordinator) {
        this.sensors = sensors;
        this.coordinator = coordinator;
    }

    public final void setTarget(final LocationStateListener target) {
        this.target = target;
    }

    @Override
    public final void prepare(final ConsumptionPreferences unused) {

        // target must be set through setTarget before confidence can fall below the threshold.
        final float confidence = sensors.getConfidence();

        // Check if the level of confidence for our sensors falls below a
        // certain threshold, if it does then the update scale is raised
        final float threshold = 0.6f;
        if (confidence < threshold) {
            // scale runs from 1 at the threshold up to 100 at zero confidence
            final double sigmoidX = 1.0 - confidence / threshold;
            // For example, confidence 0.3 gives 100^0.5=10, and 0 gives 100. At or above 0.6 the
            // scale is left unchanged rather than reset.
            final double scale = Math.pow(100, sigmoidX);
            target.setScale(scale);
        }
    }

    /**
     * If the sensors are reliable, the place event chain processes the fix.
     * 
     * @return true to continue
     */
    @Override
    public final boolean process(final ConsumptionPreferences preferences, final List<PlaceEvent> events) {

        boolean proceed = true;
        // Unreliable sensors pass the fix on to the next link. Reliable sensors hand over to the
        // coordinator, whose process always returns false and so stops the chain.
        if (sensors.isReliable()) {
            proceed = this.coordinator.process(preferences, events);
        }

        return proceed;
    }

@Override
public void finish(ConsumptionPreferences prefs) {
	//
}
}
