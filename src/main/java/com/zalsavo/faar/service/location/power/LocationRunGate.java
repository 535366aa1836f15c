package com.zalsavo.faar.service.location.power;

/**
 * An interface that is used to enable and disable the location service.
 * 
 */
public interface LocationRunGate
{

    /**
     * This method will be used to determine if the use of location is permitted.
     * 
     * @return true if location use is permitted
     */
    public boolean isLocationPermitted();

    /**
     * This method will be used to check if Location Services should be running.
     * 
     * @return TRUE if location service should run
     */

    public boolean isRunnable();

    /**
     * This method will be used to set whether the Location Service may run.
     * 
     * @param monitorRunnable
     *            true to let the service run
     */
    public void setRunnable(boolean monitorRunnable);

}
