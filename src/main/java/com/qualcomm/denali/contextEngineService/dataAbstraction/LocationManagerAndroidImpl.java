/*
 * Adapts Android's LocationManager to the project's LocationManager interface: each listener is
 * wrapped in a ListenerAdapter that converts platform fixes to LocationAndroidImpl. The map from
 * listener to adapter lets removeUpdates unregister the same adapter object that requestUpdates
 * registered.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerAndroidImpl
implements LocationManager {
	
	public static final Logger LOG =
			LoggerFactory.getLogger(
					LocationManagerAndroidImpl.class);
	
	private android.location.LocationManager platformManager;
	
	private Map<LocationListener,ListenerAdapter> listenerMap =
			new HashMap<LocationListener,ListenerAdapter>();
	
	public LocationManagerAndroidImpl(Context context) {
		platformManager = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}
	

	@Override
	public void removeUpdates(
			LocationListener listener) {
		// A listener never passed to requestUpdates, or already removed, is ignored.
		ListenerAdapter adapter =
				listenerMap.get(listener);
		if (adapter != null) {
			platformManager.removeUpdates(adapter);
			listenerMap.remove(listener);
		}
	}

	
	private final class ListenerAdapter
	implements android.location.LocationListener {
		
		private LocationListener listener;
		
		public ListenerAdapter(
				LocationListener listener) {
			this.listener = listener;
		}
		
		@Override
		public final void onLocationChanged(
				android.location.Location location) {
			listener.onLocationChanged(
					new LocationAndroidImpl(location));
		}
		
		/**
		 * Provider and status callbacks are ignored; only fixes are forwarded.
		 */
		@Override
		public final void onProviderDisabled(String provider) {
		}
		
		@Override
		public final void onProviderEnabled(String provider) {
		}
		
		@Override
		public final void onStatusChanged(
				String provider, int status, Bundle extras) {
		}
		
	}
	
	@Override
	public void requestUpdates(LocationListener listener, long time) {
		ListenerAdapter adapter =
				new ListenerAdapter(listener);
		listenerMap.put(listener, adapter);
		// The adapter is registered with each provider the platform lists, at the given minimum
		// time and zero minimum distance, so fixes may arrive from several providers.
		for (String provider : platformManager.getAllProviders()) {
			try {
				platformManager.requestLocationUpdates(
						provider, time, 0, adapter);
			} catch (Exception e) {
				// We just don't get this provider then
				LOG.error("Error in location request updates", e);
			}
		}
	}

}
