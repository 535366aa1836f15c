package com.dorrizo.usercontext.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrizo.usercontext.internal.store.context.handler.UserContextHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Keeps the user's context on the device in the "FaarPrefs" preferences: the time zone last sent
 * to the server and the times of the recent user requests.
 */
public class ContextStore implements UserContextHandler {
    private static final String PREFS_NAME = "FaarPrefs";
    private static final String TIME_ZONE = "CONTEXT_TIME_ZONE";
    private static final String REQUEST_TIMES = "CONTEXT_REQUEST_TIMES";

    private final SharedPreferences prefs;

    public ContextStore(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The zone id saved by the last saveTimeZone(), or null if none was saved.
     */
    public String getTimeZone() {
        return prefs.getString(TIME_ZONE, null);
    }

    /**
     * Saves the device's current zone id.
     */
    public void saveTimeZone() {
        prefs.edit().putString(TIME_ZONE, TimeZone.getDefault().getID()).commit();
    }

    /**
     * A new, modifiable list of the saved request times (ms), oldest first.
     */
    public List<Long> getRequestTimes() {
        final List<Long> times = new ArrayList<Long>();
        final String saved = prefs.getString(REQUEST_TIMES, "");
        for (String time : saved.split(",")) {
            if (time.length() > 0) {
                times.add(Long.valueOf(time));
            }
        }
        return times;
    }

    public void setRequestTimes(final List<Long> times) {
        final StringBuilder saved = new StringBuilder();
        for (Long time : times) {
            if (saved.length() > 0) {
                saved.append(',');
            }
            saved.append(time);
        }
        prefs.edit().putString(REQUEST_TIMES, saved.toString()).commit();
    }

    /**
     * Forgets the saved time zone and request times.
     */
    @Override
    public void reset() {
        prefs.edit().remove(TIME_ZONE).remove(REQUEST_TIMES).commit();
    }
}
