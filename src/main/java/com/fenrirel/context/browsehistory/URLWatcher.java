package com.fenrirel.context.browsehistory;

/**
 * The URLWatcher the profile service hands out; no member is called yet.
 */
public interface URLWatcher {
}
