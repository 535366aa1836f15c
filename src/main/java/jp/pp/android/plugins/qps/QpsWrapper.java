package jp.pp.android.plugins.qps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenrirel.Gojira;
import com.fenrirel.GojiraImpl;
import com.fenrirel.GojiraStartupListener;
import com.fenrirel.context.fixes.Fix;
import com.fenrirel.context.fixes.FixListener;
import com.fenrirel.locations.RecurringLocation;
import com.fenrirel.util.TimeWindowInWeek;
import com.zalsavo.gojira.denali.DenaliServiceWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.pp.android.plugin.PluginCallbacks;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.profile.ProfileNode;
import jp.pp.android.tccm.trigger.AreaEvent;
import jp.pp.android.tccm.trigger.AreaRegistry;
import jp.pp.android.tccm.trigger.AreaTrigger;
import jp.pp.android.tccm.trigger.ContextTrigger;
import jp.pp.android.tccm.trigger.TriggerListener;
import jp.pp.android.tccm.trigger.TriggerRegistry;

/**
 * Joins the location plugin to the context SDK. start() connects the Denali engine and the Gojira facade (which binds
 * the user-context service); each fix from its fix watcher is checked against the area triggers the area engine handed
 * over, and entering or leaving one becomes an AreaEvent to the area registry, which passes it on to TriggerRegistry.
 * The fix and the recurring locations (home, work, points of interest) go to the registered profile callback.
 */
public final class QpsWrapper implements FixListener, GojiraStartupListener {

    /** Denali works out the points of interest once a day; they are read again a day after the last read. */
    private static final long RECURRING_LOCATIONS_INTERVAL = 24L * 60L * 60L * 1000L;
    private static final Object lock = new Object();
    private static QpsWrapper instance;

    private final Context context;
    private final List<TriggerListener> triggers = new ArrayList<TriggerListener>();
    private final Set<String> inside = new HashSet<String>();
    private String clientId;
    private PluginCallbacks.ProfileCallback profileCallback;
    private boolean started;
    private GojiraImpl gojira;
    private long recurringLocationsRead;

    private QpsWrapper(final Context context) {
        this.context = context.getApplicationContext();
    }

    public static QpsWrapper getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new QpsWrapper(context);
            }
            return instance;
        }
    }

    /** The profile updates go to callback under clientId. */
    public synchronized void register(final String clientId, final PluginCallbacks.ProfileCallback callback) {
        this.clientId = clientId;
        this.profileCallback = callback;
    }

    /** The plugin's tasks call this on worker threads; the facade connects on the main thread. */
    public synchronized void start() {
        if (started) {
            return;
        }
        Log.d("QpsWrapper#start");
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    private synchronized void connect() {
        if (!started || gojira != null) {
            return;
        }
        new DenaliServiceWrapper(context).connectToDenaliService(context);
        gojira = GojiraImpl.getInstance(context);
        gojira.addStartupListener(this);
    }

    public synchronized void stop() {
        Log.d("QpsWrapper#stop");
        started = false;
        if (gojira != null) {
            gojira.getFixWatcher().removeFixListener(this);
            gojira.release();
            gojira = null;
        }
    }

    public synchronized void addTrigger(final TriggerListener trigger) {
        if (!triggers.contains(trigger)) {
            triggers.add(trigger);
        }
    }

    public synchronized void removeTrigger(final TriggerListener trigger) {
        triggers.remove(trigger);
        inside.remove(trigger.getId());
    }

    /** Each event reaches the wrapper before the registry: it keeps which areas the user is in. */
    public synchronized void handleEvent(final AreaEvent event) {
        if (event.isInput()) {
            inside.add(event.getTriggerId());
        } else {
            inside.remove(event.getTriggerId());
        }
    }

    @Override
    public void startupComplete(final Gojira connected) {
        synchronized (this) {
            if (gojira == null) {
                return;
            }
        }
        connected.getFixWatcher().addFixListener(this);
        updateRecurringLocations(connected);
    }

    @Override
    public void fixAquired(final Fix fix) {
        final List<AreaEvent> events = new ArrayList<AreaEvent>();
        synchronized (this) {
            for (TriggerListener trigger : triggers) {
                final boolean in = contains(trigger, fix.getLatitude(), fix.getLongitude());
                if (in != inside.contains(trigger.getId())) {
                    events.add(new AreaEvent(trigger.getId(), in));
                }
            }
        }
        final ProfileNode current = new ProfileNode("CurLocation");
        current.obtain("LatLon").setValue(fix.getLatitude() + "," + fix.getLongitude());
        updateProfile("/Context/RealTime", current);
        final GojiraImpl connected;
        synchronized (this) {
            connected = gojira;
        }
        if (connected != null && System.currentTimeMillis() - recurringLocationsRead >= RECURRING_LOCATIONS_INTERVAL) {
            updateRecurringLocations(connected);
        }

        final AreaRegistry registry = TriggerRegistry.getInstance(context).getAreaRegistry(AreaTrigger.TYPE_AREA);
        for (AreaEvent event : events) {
            Log.d("QpsWrapper#fixAquired " + event.getTriggerId() + " in:" + event.isInput());
            if (registry != null) {
                registry.handleEvent(event);
            } else {
                handleEvent(event);
            }
        }
    }

    /** A circle is its centre and radius (m); a polygon its corners, by the even-odd rule. */
    static boolean contains(final ContextTrigger trigger, final double lat, final double lng) {
        for (ContextTrigger.AreaSpec area : trigger.getAreaSpecs()) {
            final double[] p = area.points;
            if (p == null || p.length < 2) {
                continue;
            }
            if (area.circle) {
                final float[] distance = new float[1];
                android.location.Location.distanceBetween(p[0], p[1], lat, lng, distance);
                if (distance[0] <= area.radius) {
                    return true;
                }
            } else {
                boolean in = false;
                for (int i = 0, j = p.length - 2; i + 1 < p.length; j = i, i += 2) {
                    if ((p[i + 1] > lng) != (p[j + 1] > lng)
                            && lat < (p[j] - p[i]) * (lng - p[i + 1]) / (p[j + 1] - p[i + 1]) + p[i]) {
                        in = !in;
                    }
                }
                if (in) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Home is the place most visited at night (22:00-6:00), work or school the other one most visited on weekdays
     * 9:00-18:00; every place is a point of interest.
     */
    void updateRecurringLocations(final Gojira connected) {
        recurringLocationsRead = System.currentTimeMillis();
        final Iterator<RecurringLocation> locations = connected.getRecurringLocationWatcher().getRecurringLocations();
        final ProfileNode pois = new ProfileNode("POIS");
        ProfileNode home = null;
        ProfileNode work = null;
        int homeHours = 0;
        int workHours = 0;
        final List<ProfileNode> places = new ArrayList<ProfileNode>();
        final List<int[]> hours = new ArrayList<int[]>();
        while (locations.hasNext()) {
            final RecurringLocation location = locations.next();
            final int[] counts = new int[2];
            places.add(toNode(location, counts));
            hours.add(counts);
        }
        for (int i = 0; i < places.size(); i++) {
            if (hours.get(i)[0] > homeHours) {
                homeHours = hours.get(i)[0];
                home = places.get(i);
            }
        }
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i) != home && hours.get(i)[1] > workHours) {
                workHours = hours.get(i)[1];
                work = places.get(i);
            }
        }
        final List<ProfileNode> nodes = new ArrayList<ProfileNode>();
        for (ProfileNode place : places) {
            pois.getChildren().add(renamed(place, "POI"));
        }
        if (home != null) {
            nodes.add(renamed(home, "Home"));
        }
        if (work != null) {
            nodes.add(renamed(work, "WorkSchool"));
        }
        nodes.add(pois);
        updateProfile("/Profile", nodes.toArray(new ProfileNode[nodes.size()]));
    }

    /** A place as a profile node; counts gets its night and weekday-daytime visit hours. */
    private static ProfileNode toNode(final RecurringLocation location, final int[] counts) {
        final ProfileNode node = new ProfileNode("POI");
        node.obtain("Area/LatLon").setValue(location.getCenter().getLatitude() + ","
                + location.getCenter().getLongitude());
        node.obtain("VisitCount").setValue(String.valueOf(location.getVisitCount()));
        final Set<String> days = new TreeSet<String>();
        final Set<String> hoursOfDay = new TreeSet<String>();
        if (location.getVisits() != null) {
            for (TimeWindowInWeek visit : location.getVisits()) {
                final int end = visit.getStartMinuteIntoWeek() + Math.min(visit.getDurationMinutes(), 7 * 24 * 60);
                for (int minute = visit.getStartMinuteIntoWeek(); minute == visit.getStartMinuteIntoWeek() || minute < end;
                        minute += 60) {
                    final int day = (minute / (24 * 60)) % 7 + 1;
                    final int hour = (minute % (24 * 60)) / 60;
                    days.add(String.valueOf(day));
                    hoursOfDay.add(String.valueOf(hour));
                    if (hour >= 22 || hour < 6) {
                        counts[0]++;
                    } else if (day >= 2 && day <= 6 && hour >= 9 && hour < 18) {
                        counts[1]++;
                    }
                }
            }
        }
        node.getChildren().add(valuesNode("DaysOfWeek", days));
        node.getChildren().add(valuesNode("HoursOfDay", hoursOfDay));
        return node;
    }

    private static ProfileNode valuesNode(final String name, final Set<String> values) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("values", new ArrayList<String>(values));
        return ProfileNode.fromMap(map);
    }

    private static ProfileNode renamed(final ProfileNode node, final String name) {
        final ProfileNode renamed = new ProfileNode(name);
        renamed.getChildren().addAll(node.getChildren());
        return renamed;
    }

    private void updateProfile(final String dataKey, final ProfileNode... nodes) {
        final PluginCallbacks.ProfileCallback callback;
        final String id;
        synchronized (this) {
            callback = profileCallback;
            id = clientId;
        }
        if (callback != null) {
            final ArrayList<ProfileNode> data = new ArrayList<ProfileNode>();
            for (ProfileNode node : nodes) {
                data.add(node);
            }
            callback.updateProfileData(context, id, dataKey, data);
        }
    }
}
