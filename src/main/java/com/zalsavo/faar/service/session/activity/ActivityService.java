package com.zalsavo.faar.service.session.activity;

import com.zalsavo.faar.service.activity.ActivityListener;

/**
 * Takes the app's activity changes for the services that follow them.
 */
public interface ActivityService extends ActivityListener {
}
