/*
 * Keeps the battery-consumption level in private shared preferences and turns it into location
 * update intervals. getConsumption reads the stored name once and caches the enum, and every
 * interval getter switches on that cached value. The SharedPreferences handle is also fetched
 * lazily, so the Context is only used once a value is read or written.
 */
package com.zalsavo.faar.service.location.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsavo.faar.service.common.UserContextConfig;
import com.zalsavo.faar.service.location.power.BatteryConsumption;

/**
 * Consumption preferences
 * 
 */
public class ConsumptionPreferences
{

    private BatteryConsumption consumption;

    private UserContextConfig config;
    private Context context;
    private SharedPreferences prefs;

    public ConsumptionPreferences(UserContextConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    /**
     * Opens the FaarPrefs file on the first call and reuses the same handle afterwards;
     * getConsumption and setConsumption both go through it.
     */
    private SharedPreferences getPrefs()
    {
        if (prefs == null)
        {
            prefs = context.getSharedPreferences("FaarPrefs", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public final BatteryConsumption getConsumption()
    {
        if (consumption == null)
        {
            SharedPreferences prefs = getPrefs();
            // When the key is missing, the default is LOW_BATTERY_CONSUMPTION's name, so a fresh
            // install resolves to low consumption.
            String cVal = prefs.getString("ALLOWABLE_CONSUMPTION",
                                          BatteryConsumption.LOW_BATTERY_CONSUMPTION.name());
            // valueOf throws for a name that matches no constant, and also for null; the catch
            // then falls back to LOW_BATTERY_CONSUMPTION rather than failing the caller.
            try
            {
                consumption = BatteryConsumption.fromName(cVal);
            }
            catch (Exception e)
            {
                consumption = BatteryConsumption.LOW_BATTERY_CONSUMPTION;
            }
        }
        return consumption;
    }

    public final void setConsumption(BatteryConsumption consumption)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("ALLOWABLE_CONSUMPTION", consumption.name());
        // commit writes synchronously, and its boolean result is not checked here.
        editor.commit();
    }

    /**
     * Obtain the location update interval in milliseconds
     * 
     * @return interval in millis
     */
    public final long getIntervalMillis()
    {
        // HIGH_BATTERY_CONSUMPTION lands in the default branch; ULTRA_LOW gives 12*60*1000 =
        // 720000 ms, while LOW and HIGH both give 120000 ms.
        switch (getConsumption())
        {
            case ULTRA_LOW_BATTERY_CONSUMPTION:
                // 12 minutes
                return 12 * 60 * 1000;
            case LOW_BATTERY_CONSUMPTION:
                // 2 minutes
                return 2 * 60 * 1000;
            default:
                // 2 minutes
                return 2 * 60 * 1000;
        }
    }

    /**
     * Get the maximum interval
     * 
     * @return seconds
     */
    public long getIntervalSeconds() {
        // A configured exit delay takes precedence over the consumption level and is returned as
        // given, without any conversion.
        if (config != null && config.hasExitDelay()) {
            return config.getExitDelay();
        } else {
            // Without an exit delay, ULTRA_LOW gives 3600 s, LOW gives 900 s, and HIGH falls
            // through to the default of 120 s.
            switch (getConsumption()) {
                case ULTRA_LOW_BATTERY_CONSUMPTION:
                    // 1 hour
                    return 60 * 60;
                case LOW_BATTERY_CONSUMPTION:
                    // 15 minutes
                    return 15 * 60;
                default:
                    // 2 minutes
                    return 2 * 60;
            }
        }
    }

    /**
     * Get the minimum interval
     * 
     * @return seconds
     */
    public long getMinIntervalSeconds()
    {
        // ULTRA_LOW gives 720 s, LOW gives 240 s, and HIGH falls through to the default of 120 s.
        switch (getConsumption())
        {
            case ULTRA_LOW_BATTERY_CONSUMPTION:
                // 12 minute
                return 12 * 60;
            case LOW_BATTERY_CONSUMPTION:
                // 4 minutes
                return 4 * 60;
            default:
                // 2 minutes
                return 2 * 60;
        }
    }

    /**
     * Get the default interval in milliseconds
     * 
     * @return interval in millis
     */
    public final long getDefaultIntervalMillis()
    {
        // All three branches return the same 1800000 ms, so the result does not depend on the
        // stored level.
        switch (getConsumption())
        {
            case ULTRA_LOW_BATTERY_CONSUMPTION:
                // 30 minutes
                return 30 * 60 * 1000;
            case LOW_BATTERY_CONSUMPTION:
                // 30 minutes
                return 30 * 60 * 1000;
            default:
                // 30 minutes
                return 30 * 60 * 1000;
        }
    }

}
