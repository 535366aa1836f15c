package com.zalsavo.faar.service.location.chain;

import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.location.ChainLink;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.location.LocationFixListener;
import com.zalsavo.faar.service.location.PlaceEvent;
import com.zalsavo.faar.service.location.geofence.DistanceCalculator;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;
import com.zalsavo.faar.service.location.sensors.AccuracyProvider;
import com.zalsavo.faar.service.location.sensors.SensorSource;
import com.zalsavo.faar.service.location.sensors.impl.IdleDetector;
import com.zalsavo.faar.service.location.sensors.impl.SensorStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class FixMonitor implements ChainLink, LocationFixListener {

	private static final Logger LOG = LoggerFactory.getLogger(FixMonitor.class);
	
	private final SensorSource source;
	private final SensorStatus sensorStatus;
	private final IdleDetector idleDetector;
	private final DistanceCalculator distanceCalc;
	private final AccuracyProvider accuracyProvider;
	private final Defaults defaults;

	private LocationFix lastFix;
	/**
	 * Starts at the maximum so the move test passes on accuracy alone until two fixes have been
	 * seen.
	 */
	private float lastDistance = Float.MAX_VALUE;
	private long lastFixTime;

	public FixMonitor(final SensorSource source, final SensorStatus sensorStatus, final IdleDetector idleDetector,
			final DistanceCalculator distanceCalc, final AccuracyProvider accuracyProvider, final Defaults defaults) {
		this.source = source;
		this.sensorStatus = sensorStatus;
		this.idleDetector = idleDetector;
		this.distanceCalc = distanceCalc;
		this.accuracyProvider = accuracyProvider;
		this.defaults = defaults;
	}

	@Override
	public final void prepare(final ConsumptionPreferences unused) {
		//
	}

	@Override
	public final void finish(final ConsumptionPreferences unused) {
		//
	}

	@Override
	public final boolean process(final ConsumptionPreferences currentConsumption, final List<PlaceEvent> events) {
		boolean goodForNow = true;

		// The chain continues when idle, after a move of more than 20 with accuracy under 30, or
		// when the sensor is available.
		if (idleDetector.isIdle()) {
			// user seems to be idle: the next stages run
		} else {

			// moved more than 20 since the previous fix with an accuracy below 30: the next stages run
			if (lastDistance > 20.0 && accuracyProvider.getAccuracy(currentConsumption) < 30) {
				// the next stages run
			} else {
				// Otherwise this link always stops the chain. It only resets lastFixTime to now
				// once more than 480000 ms (eight minutes) have passed since the later of its own
				// last use and the sensor's last update.
				if (sensorStatus.isAvailable(this.source.getSensor())) {
					// the sensor is available: the next stages run
				} else {

					// latest of our own last use and the sensor's last update
					final long timeSinceLast = Math.max(this.lastFixTime, this.sensorStatus.getLastUpdate());

					// more than eight minutes since the last sensor use
					goodForNow = System.currentTimeMillis() - timeSinceLast > 480000L;

					if (goodForNow) {
						lastFixTime = System.currentTimeMillis();
					}

					// the chain stops here either way
					goodForNow = false;
				}
			}
		}

		return goodForNow;
	}

	@Override
	public void notifyFix(final LocationFix fix) {
		// Null fixes are ignored. The first fix is only stored, so lastDistance changes from the
		// second fix on.
		if (fix != null) {

			if (this.lastFix != null) {
				this.lastDistance = this.distanceCalc.distanceBetween(this.lastFix, fix);
			}

			lastFix = fix;
		}
	}
}
