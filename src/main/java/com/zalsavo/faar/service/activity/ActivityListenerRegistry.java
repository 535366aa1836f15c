package com.zalsavo.faar.service.activity;

import android.app.Activity;

import com.zalsavo.faar.service.common.ObservableRegistry;

/**
 * The activity listeners (held weakly); tells each of them about a resumed activity.
 */
public class ActivityListenerRegistry extends ObservableRegistry<ActivityListener> {
    public void activityResumed(Activity activity) {
        for (ActivityListener listener : this) {
            listener.onActivityResumed(activity);
        }
    }
}
