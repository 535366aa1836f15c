package com.zalsavo.faar.service.location.power;

/**
 * Battery consumption options.
 * 
 */
public enum BatteryConsumption {

    /**
     * Ultra low battery consumption, high location update interval
     */
    ULTRA_LOW_BATTERY_CONSUMPTION,

    /**
     * Low battery consumption, medium location update intervals
     */
    LOW_BATTERY_CONSUMPTION,

    /**
     * High battery consumption, short location update interval
     */
    HIGH_BATTERY_CONSUMPTION;

    /**
     * Get an Enum instance from the given name
     * 
     * @param name
     * @return BatteryConsumption
     */
    public static BatteryConsumption fromName(String name)
    {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null, so callers must handle both.
        return Enum.valueOf(BatteryConsumption.class, name);
    }

    /**
     * Get the list of all possible battery consumption values
     * 
     * @return {@link BatteryConsumption}
     */
    public static BatteryConsumption[] allValues()
    {
        // Callers get their own array, and changing it does not affect the enum.
        return BatteryConsumption.values().clone();
    }

}
