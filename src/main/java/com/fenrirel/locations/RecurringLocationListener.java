package com.fenrirel.locations;

/**
 * Listener for recurring locations; no member is called yet.
 */
public interface RecurringLocationListener {
}
