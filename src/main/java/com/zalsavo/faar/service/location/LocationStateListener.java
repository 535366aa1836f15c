package com.zalsavo.faar.service.location;

/**
 * Controls how often locations are taken: refresh now, scale the update interval, or speed it up.
 */
public interface LocationStateListener {
    void refresh();

    void setScale(double scale);

    void adjustRate(double rate);
}
