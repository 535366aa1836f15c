/*
 * Stand-in for the Google Analytics SDK v2 (com.google.analytics.tracking.android, not served by any Maven
 * repository): plain, no network. One instance a process; its default tracker takes the tracking id from the
 * app's string resource "ga_trackingId", as the SDK's own configuration does.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private Tracker mDefaultTracker;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mDefaultTracker == null) {
            int id = mContext.getResources().getIdentifier("ga_trackingId", "string", mContext.getPackageName());
            mDefaultTracker = new Tracker(id != 0 ? mContext.getString(id) : null);
        }
        return mDefaultTracker;
    }
}
