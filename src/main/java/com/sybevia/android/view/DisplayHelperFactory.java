/*
 * Chooses a way to read the display's full size by platform level: from 17 the public real-size
 * call, from 14 to 16 the hidden raw size reached by reflection, and below that the ordinary width
 * and height. The default display is looked up once and captured by the returned helper, which
 * asks it again on each call.
 */
package com.sybevia.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Makes the {@link DisplayHelper} for the running platform version.
 */
public final class DisplayHelperFactory {

    private DisplayHelperFactory() {
    }

    public static DisplayHelper newDisplayHelper(Context context) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new DisplayHelper() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public Point getRawDisplaySize() {
                    final Point size = new Point();
                    display.getRealSize(size);
                    return size;
                }
            };
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Display.getRawWidth/getRawHeight exist from 14 to 16 but are hidden.
            return new DisplayHelper() {
                @Override
                public Point getRawDisplaySize() {
                    // The methods are looked up on every call; any reflection failure falls back
                    // to the ordinary size, which may be smaller than the raw one.
                    try {
                        final Method width = Display.class.getMethod("getRawWidth");
                        final Method height = Display.class.getMethod("getRawHeight");
                        return new Point((Integer) width.invoke(display), (Integer) height.invoke(display));
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        return getSize(display);
                    }
                }
            };
        }
        return new DisplayHelper() {
            @Override
            public Point getRawDisplaySize() {
                return getSize(display);
            }
        };
    }

    /**
     * Used where no raw size is available; the suppression covers the older width and height
     * calls.
     */
    @SuppressWarnings("deprecation")
    private static Point getSize(Display display) {
        return new Point(display.getWidth(), display.getHeight());
    }
}
