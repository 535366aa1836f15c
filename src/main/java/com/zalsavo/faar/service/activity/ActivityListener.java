package com.zalsavo.faar.service.activity;

import android.app.Activity;

/**
 * Told when an activity of the app comes to the front.
 */
public interface ActivityListener {
    void onActivityResumed(Activity activity);
}
