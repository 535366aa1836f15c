package com.fenrirel.context.applicationhistory;

/**
 * The AppWatcher the profile service hands out; no member is called yet.
 */
public interface AppWatcher {
}
