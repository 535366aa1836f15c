/*
 * Bridges ActivityService to the ActivityListenerRegistry. Each resumed activity is passed on
 * unchanged, on the calling thread, and the registry decides which listeners hear it.
 */
package com.zalsavo.faar.service.session.activity;

import android.app.Activity;

import com.zalsavo.faar.service.activity.ActivityListenerRegistry;

/**
 * Passes each resumed activity to the listeners of the registry.
 */
public class ActivityServiceImpl implements ActivityService {
    private final ActivityListenerRegistry registry;

    public ActivityServiceImpl(ActivityListenerRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        registry.activityResumed(activity);
    }
}
