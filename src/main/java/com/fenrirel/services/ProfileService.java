package com.fenrirel.services;

import com.fenrirel.context.applicationhistory.AppWatcher;
import com.fenrirel.context.browsehistory.URLWatcher;
import com.fenrirel.context.phonehistory.PhoneWatcher;
import com.fenrirel.profileengine.ProfileEngine;

/**
 * The profile watchers and engine of the context service.
 */
public interface ProfileService {
    AppWatcher getAppWatcher();

    PhoneWatcher getPhoneWatcher();

    ProfileEngine getProfileEngine();

    URLWatcher getURLWatcher();
}
