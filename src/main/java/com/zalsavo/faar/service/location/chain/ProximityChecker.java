package com.zalsavo.faar.service.location.chain;

import android.location.LocationManager;

import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.location.geofence.GeoFenceChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProximityChecker {
	private static final Logger LOG = LoggerFactory.getLogger(ProximityChecker.class);
	
	private final GeoFenceChecker checker;
	private final FixConfig fixConfig;

	public ProximityChecker(final GeoFenceChecker checker, final FixConfig fixConfig) {
		this.checker = checker;
		this.fixConfig = fixConfig;
	}

	/**
	 * Only network fixes get a floor, 1000, and only when fixConfig is enabled. GPS and unknown
	 * providers get 0.
	 */
	private float accuracyBonus(final LocationFix fix) {
		float bonus = 0;
		if (isNetwork(fix)) {
			if (fixConfig.isEnabled()) {
				bonus = 1000;
			}
		} else if (!isGps(fix)) {
			// unknown location provider: no bonus
		}
		return bonus;
	}

	private static boolean isNetwork(final LocationFix fix) {
		return LocationManager.NETWORK_PROVIDER.equals(fix.getProvider());
	}

	private static boolean isGps(final LocationFix fix) {
		return LocationManager.GPS_PROVIDER.equals(fix.getProvider());
	}

	/** accuracy capped at MAX, but never below the provider's bonus */
	protected final float maxAccuracy(final LocationFix fix) {
		final float accuracy = fix.getAccuracy();
		// For example, a GPS accuracy of 250 is capped to 100. A network accuracy of 40 with the
		// bonus enabled becomes 1000.
		return Math.max(Math.min(accuracy, FixAccuracy.MAX), this.accuracyBonus(fix));
	}

	/** distance from the fence beyond which the fix counts as having left the place */
	protected final float allowedRadius(final LocationFix fix, final float fenceSize) {
		float radius = fix.getAccuracy();
		if (isNetwork(fix)) {
			radius = Math.max(FixAccuracy.MIN, radius);
			// Network fixes are floored at 100, then scaled by fence size. The scale is 4.5 below
			// 1000, 3.5 below 3000, 2.5 below 10000, and 1 otherwise. For example, accuracy 50
			// with fence 2000 gives 100*3.5=350, plus the buffer, 450.
			radius *= fenceSize < FixAccuracy.FENCE_0 ? FixAccuracy.BASE : fenceSize < FixAccuracy.FENCE_1 ? FixAccuracy.TWO
					: fenceSize < FixAccuracy.FENCE_2 ? FixAccuracy.THREE
					: FixAccuracy.POINT_5;
		} else if (!isGps(fix)) {
			// unknown location provider: radius stays the fix's accuracy
		}

		radius = Math.max(radius, this.accuracyBonus(fix));
		
		return radius + FixAccuracy.FIXED_BUFFER;
	}

	public final boolean isWithin(final Place place, final LocationFix fix) {
		// The leaving radius is always at least maxAccuracy+100. So a fix near the edge cannot
		// count as both within and left, and at/left does not flip-flop.
		return checker.isInside(place, fix) || checker.distanceTo(place, fix) <= this.maxAccuracy(fix);
	}

	/**
	 * true if the fix is outside the fence and farther from it than the allowed radius.
	 */
	public final boolean hasLeft(final Place place, final LocationFix fix) {
		return !checker.isInside(place, fix)
				&& checker.distanceTo(place, fix) > allowedRadius(fix, checker.getFenceSize(place));
	}

	private interface FixAccuracy {
		float MAX = 100,
				MIN = 100,
				BASE = 4.5f,
				TWO = 3.5f,
				THREE = 2.5f,
				POINT_5 = 1,
				FENCE_2 = 10000,
				FENCE_1 = 3000,
				FENCE_0 = 1000,
				FIXED_BUFFER = 100;
	}
}
