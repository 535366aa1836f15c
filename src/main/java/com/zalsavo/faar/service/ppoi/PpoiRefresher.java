package com.zalsavo.faar.service.ppoi;

import com.zalsavo.faar.service.ResultCallback;

/**
 * Uploads the user's personal points of interest.
 */
public interface PpoiRefresher {
    void refresh(ResultCallback callback);
}
