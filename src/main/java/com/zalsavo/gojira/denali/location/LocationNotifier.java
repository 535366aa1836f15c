/*
 * Relays location fixes from a LocationTracker to the registered Denali LocationListeners. Each
 * incoming fix is copied into a LocationAndroidImpl and given to every listener in turn. The
 * notifier attaches itself to the tracker in start, or in setFixProcessor when listeners are
 * already registered, and detaches in stop. The tracker can be set only once.
 */
package com.zalsavo.gojira.denali.location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zalsavo.faar.service.common.ListenerRegistry;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.location.LocationFixListener;
import com.zalsavo.faar.service.location.LocationTracker;
import com.qualcomm.denali.contextEngineService.dataAbstraction.Location;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationAndroidImpl;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;

import java.util.Iterator;

public class LocationNotifier
  extends ListenerRegistry<LocationListener>
  implements LocationFixListener
{
  public static final Logger LOG = LoggerFactory.getLogger(LocationNotifier.class);
  LocationTracker processor;
  
  private Location convertContextLocationToDenaliLocation(LocationFix fix)
  {
    // The provider name gets the suffix "-faar", so a fix from provider gps is reported as
    // gps-faar. Only latitude, longitude, accuracy and time are copied.
    LocationAndroidImpl location = new LocationAndroidImpl(fix.getProvider() + "-faar");
    location.setLatitude(fix.getLatitude());
    location.setLongitude(fix.getLongitude());
    location.setAccuracy(fix.getAccuracy());
    location.setTime(fix.getTime());
    return location;
  }
  
  @Override
  public void notifyFix(LocationFix fix)
  {
    Location location = convertContextLocationToDenaliLocation(fix);
    notifyListeners(location);
  }
  
  public void notifyListeners(Location location)
  {
    Iterator<LocationListener> iterator = iterator();
    while (iterator.hasNext())
    {
      LocationListener listener = iterator.next();
      // A listener that throws is logged and skipped, so the remaining listeners still receive the
      // location.
      try
      {
        listener.onLocationChanged(location);
      }
      catch (Exception exception)
      {
        LOG.warn("LocationListener failed - continuing", exception);
      }
    }
    cleanupDeadReferences();
  }
  
  public synchronized void setFixProcessor(LocationTracker processor)
  {
    // Replacing a tracker is refused because this notifier may still be registered on the old one.
    // A null argument leaves the field unset, so a later call still succeeds.
    if (this.processor != null) {
      throw new RuntimeException("Leaking listener on old processor");
    }
    this.processor = processor;
    // Listeners that registered before the tracker arrived cause the notifier to attach now rather
    // than at the next start.
    if ((this.processor != null) && (getListenerCount() > 0)) {
      processor.addFixListener(this);
    }
  }
  
  @Override
  public synchronized void start()
  {
    // With no tracker yet, start does nothing; setFixProcessor attaches later if listeners exist
    // by then.
    if (this.processor != null) {
      this.processor.addFixListener(this);
    }
  }
  
  @Override
  public synchronized void stop()
  {
    if (this.processor != null) {
      this.processor.removeFixListener(this);
    }
  }
}
