package com.fenrirel.context.phonehistory;

/**
 * The PhoneWatcher the profile service hands out; no member is called yet.
 */
public interface PhoneWatcher {
}
