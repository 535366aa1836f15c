package com.dorrizo.usercontext.service;

import com.dorrizo.usercontext.analytics.UserContextServices;

/**
 * Told by LocalServiceConnection once the context service is bound and its services are cached.
 */
public interface ServiceConnectionListener {
    void onServiceConnected(UserContextServices services);
}
