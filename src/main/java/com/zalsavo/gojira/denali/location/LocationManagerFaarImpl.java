package com.zalsavo.gojira.denali.location;

import android.content.Context;

import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationManager;
import com.zalsavo.faar.service.location.LocationTracker;

/**
 * Gives Denali the fixes of the user-context service's location tracker instead of the platform's.
 * The first request binds the service; its fixes reach the listeners once it has connected.
 */
public class LocationManagerFaarImpl implements LocationManager {
    private final LocationNotifier notifier = new LocationNotifier();
    private final LocalServiceHelperWrapper serviceHelper;

    public LocationManagerFaarImpl(final Context context) {
        this.serviceHelper = new LocalServiceHelperWrapper(context, this);
    }

    /**
     * The tracker decides how often fixes come; the interval is not passed on. Listeners are held
     * weakly, as by every registry of the context service.
     */
    @Override
    public void requestUpdates(final LocationListener listener, final long time) {
        notifier.addListener(listener);
        serviceHelper.bindToLocalService();
    }

    @Override
    public void removeUpdates(final LocationListener listener) {
        notifier.removeListener(listener);
    }

    public void setFixProcessor(final LocationTracker tracker) {
        notifier.setFixProcessor(tracker);
    }
}
