package com.sybevia.android.view;

import android.graphics.Point;

/**
 * Display facts that differ by platform version; made by {@link DisplayHelperFactory}.
 */
public interface DisplayHelper {

    /**
     * @return the full size of the display in pixels, system bars included.
     */
    Point getRawDisplaySize();
}
