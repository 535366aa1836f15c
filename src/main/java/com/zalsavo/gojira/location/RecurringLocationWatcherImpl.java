/*
 * Turns the points of interest held by the Denali context engine into RecurringLocation objects.
 * Each lookup gets the service through DenaliServiceWrapper.getDenaliService, which can block for
 * up to 5 seconds, and reads the points through DenaliDataSourceImpl. Each record is converted
 * together with its visits, which are fetched from the PointsOfInterestQueryImpl plugin.
 * getRecurringLocation scans for a matching id, while getRecurringLocations returns an iterator
 * that converts one record, with one visit query, per next call.
 */
package com.zalsavo.gojira.location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fenrirel.locations.RecurringLocation;
import com.fenrirel.locations.RecurringLocationListener;
import com.fenrirel.locations.RecurringLocationWatcher;
import com.fenrirel.util.GeoFenceCircle;
import com.fenrirel.util.GeoFencePolygon;
import com.fenrirel.util.Location;
import com.fenrirel.util.TimeWindowInWeek;
import com.zalsavo.gojira.denali.DenaliServiceWrapper;
import com.zalsavo.gojira.rulesengine.datasources.impl.DenaliDataSourceImpl;
import com.zalsavo.gojira.util.EmptyIterator;
import com.qualcomm.denali.contextEngineService.PointsOfInterestQueryImpl;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.PointOfInterestInfo;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecurringLocationWatcherImpl
  implements RecurringLocationWatcher
{
  /**
   * Radius given to the circular geofence when a record lacks a bounding box.
   */
  private static final double DEFAULT_RADIUS = 50.0D;
  public static final Logger LOG = LoggerFactory.getLogger(RecurringLocationWatcherImpl.class);
  private final DenaliServiceWrapper denaliServiceWrapper;
  
  public RecurringLocationWatcherImpl(DenaliServiceWrapper denaliServiceWrapper)
  {
    this.denaliServiceWrapper = denaliServiceWrapper;
  }
  
  /**
   * The id becomes its decimal string, the visit count comes from numPoints and the center from
   * the centroid. A record with both corners gets a rectangular polygon fence; otherwise it gets a
   * circle around the center.
   */
  public static RecurringLocation convert(PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord record, List<TimeWindowInWeek> visits)
  {
    RecurringLocation recurringLocation = new RecurringLocation();
    recurringLocation.setId(Integer.toString(record.id));
    recurringLocation.setVisitCount(record.numPoints);
    DenaliLocation centroid = record.Centroid;
    Location center = new Location();
    center.setLatitude(centroid.dLatitude);
    center.setLongitude(centroid.dLongitude);
    recurringLocation.setCenter(center);
    if ((record.topLeft != null) && (record.bottomRight != null))
    {
      // Corners are added as top-left, top-right, bottom-right, bottom-left, and each derived
      // corner mixes the two inputs. For example, (10, 20) and (5, 30) give (10,20), (10,30),
      // (5,30) and (5,20).
      GeoFencePolygon polygon = new GeoFencePolygon();
      Location topLeft = new Location();
      topLeft.setLatitude(record.topLeft.dLatitude);
      topLeft.setLongitude(record.topLeft.dLongitude);
      polygon.addPoint(topLeft);
      Location topRight = new Location();
      topRight.setLatitude(record.topLeft.dLatitude);
      topRight.setLongitude(record.bottomRight.dLongitude);
      polygon.addPoint(topRight);
      Location bottomRight = new Location();
      bottomRight.setLatitude(record.bottomRight.dLatitude);
      bottomRight.setLongitude(record.bottomRight.dLongitude);
      polygon.addPoint(bottomRight);
      Location bottomLeft = new Location();
      bottomLeft.setLatitude(record.bottomRight.dLatitude);
      bottomLeft.setLongitude(record.topLeft.dLongitude);
      polygon.addPoint(bottomLeft);
      // close the polygon
      polygon.addPoint(topLeft);
      recurringLocation.setGeoFence(polygon);
    }
    else
    {
      // If either corner is missing, the record falls back to this circle, even when the other
      // corner is present.
      GeoFenceCircle circle = new GeoFenceCircle();
      circle.setCenter(center);
      circle.setRadius(DEFAULT_RADIUS);
      recurringLocation.setGeoFence(circle);
    }
    recurringLocation.setVisits(visits);
    return recurringLocation;
  }
  
  public static TimeWindowInWeek convert(PointOfInterestInfo.PointOfInterestVisit visit)
  {
    TimeWindowInWeek timeWindow = new TimeWindowInWeek();
    // Both times are divided by 60 with integer division before any arithmetic, so a start of 3659
    // becomes minute 60 and the leftover 59 is dropped.
    timeWindow.setStartMinuteIntoWeek(visit.getStartTimeOfWeek() / 60);
    // The duration is end minus start in minutes, modulo the minutes of a week, so a visit that runs past the
    // week's end wraps: Saturday 19:00 to Sunday 07:30 gives 750, and equal times give 0.
    timeWindow.setDurationMinutes(Math.floorMod(visit.getEndTimeOfWeek() / 60 - visit.getStartTimeOfWeek() / 60,
        7 * 24 * 60));
    return timeWindow;
  }
  
  @Override
  public void addAppListener(RecurringLocationListener listener)
  {
    throw new RuntimeException();
  }
  
  @Override
  public RecurringLocation getRecurringLocation(String id)
  {
    try
    {
      // A non-numeric or null id throws NumberFormatException, which is logged below and yields
      // null.
      int intValue = Integer.valueOf(id);
      // A new data source is built on every call. If the service does not appear within the wait,
      // a RuntimeException is thrown and is not caught here.
      Iterator<PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord> pointsOfInterest = new DenaliDataSourceImpl(this.denaliServiceWrapper.getDenaliService()).getPointsOfInterest();
      PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord record;
      // Linear scan that stops at the first record whose id matches, or returns null when the
      // points run out.
      do
      {
        if (!pointsOfInterest.hasNext()) {
          return null;
        }
        record = pointsOfInterest.next();
      } while (record.id != intValue);
      // Visits are queried only for the matching record.
      return convert(record, getVisits(record.id));
    }
    catch (InterruptedException exception)
    {
      // Sets the interrupt flag again, since throwing InterruptedException cleared it, and then
      // falls through to return null.
      Thread.currentThread().interrupt();
    }
    catch (NumberFormatException exception)
    {
      LOG.warn("Bad id: {}", id, exception);
    }
    return null;
  }
  
  @Override
  public Iterator<RecurringLocation> getRecurringLocations()
  {
    try
    {
      DenaliDataSourceImpl dataSource = new DenaliDataSourceImpl(this.denaliServiceWrapper.getDenaliService());
      // The iterator is lazy: no record is converted and no visit is queried until next is called.
      return new RecurringLocationIterator(dataSource.getPointsOfInterest());
    }
    catch (InterruptedException exception)
    {
      Thread.currentThread().interrupt();
    }
    // Reached only after an interrupt, so callers get an empty iterator rather than null.
    return new EmptyIterator<>();
  }
  
  protected List<TimeWindowInWeek> getVisits(int id)
  {
    List<TimeWindowInWeek> visits = new ArrayList<>();
    try
    {
      // The plugin is looked up by its class name, and a null result is logged and leaves the list
      // empty.
      PointsOfInterestQueryImpl plugin = (PointsOfInterestQueryImpl)this.denaliServiceWrapper.getDenaliService().getPlugin("com.qualcomm.denali.contextEngineService.PointsOfInterestQueryImpl");
      if (plugin == null)
      {
        LOG.warn("Failed to get PointsOfInterestQuery plugin");
      }
      else
      {
        PointOfInterestInfo.PointOfInterestVisit[] pointOfInterestVisits = plugin.getPointOfInterestVisits(id);
        if (pointOfInterestVisits == null) {
          LOG.warn("Failed to get RecuringLocation visits");
        } else {
          for (int i = 0; i < pointOfInterestVisits.length; i++) {
            visits.add(convert(pointOfInterestVisits[i]));
          }
        }
      }
    }
    catch (InterruptedException exception)
    {
      Thread.currentThread().interrupt();
    }
    catch (Exception exception)
    {
      // Any other failure, including a service timeout, is logged, and the visits converted before
      // it are still returned.
      LOG.warn("Failed", exception);
    }
    // Never null: every path, including every failure, returns this list, which may be empty.
    return visits;
  }
  
  @Override
  public void removeAppListener(RecurringLocationListener listener)
  {
    throw new RuntimeException();
  }
  
  public class RecurringLocationIterator
    implements Iterator<RecurringLocation>
  {
    Iterator<PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord> iter;
    
    public RecurringLocationIterator(Iterator<PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord> iter)
    {
      this.iter = iter;
    }
    
    @Override
    public boolean hasNext()
    {
      return this.iter.hasNext();
    }
    
    @Override
    public RecurringLocation next()
    {
      // Each next pulls one record and runs a separate visit query for it, so a full iteration
      // makes one plugin call per point.
      PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord record = this.iter.next();
      return RecurringLocationWatcherImpl.convert(record, RecurringLocationWatcherImpl.this.getVisits(record.id));
    }
    
    @Override
    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }
}
