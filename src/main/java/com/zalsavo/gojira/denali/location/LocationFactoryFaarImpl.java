package com.zalsavo.gojira.denali.location;

import android.content.Context;

import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationManager;

/**
 * The Denali location factory whose managers take their fixes from the user-context service.
 * Denali's configuration installs it by reflection (createNewFactory).
 */
public class LocationFactoryFaarImpl extends LocationFactory {

    protected LocationFactoryFaarImpl(final Context context) {
        super(context);
    }

    public static void createNewFactory(final Context context) {
        setLocationFactory(new LocationFactoryFaarImpl(context));
    }

    @Override
    public LocationManager createLocationManager() {
        return new LocationManagerFaarImpl(context);
    }
}
