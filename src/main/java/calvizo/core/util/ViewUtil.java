package calvizo.core.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Reads raw XML attributes of a view, following resource references (@string, @bool, @integer, @color) when the
 * value is one.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * @return the attribute's text (a referenced string resolved), or null when the attribute is absent.
     */
    public static String getAttributeString(Resources res, AttributeSet attrs, String ns, String name) {
        int resId = attrs.getAttributeResourceValue(ns, name, 0);
        if (resId != 0) {
            return res.getString(resId);
        }
        return attrs.getAttributeValue(ns, name);
    }

    public static boolean getAttributeBoolean(Resources res, AttributeSet attrs, String ns, String name,
            boolean defaultValue) {
        int resId = attrs.getAttributeResourceValue(ns, name, 0);
        if (resId != 0) {
            return res.getBoolean(resId);
        }
        return attrs.getAttributeBooleanValue(ns, name, defaultValue);
    }

    public static int getAttributeInteger(Resources res, AttributeSet attrs, String ns, String name,
            int defaultValue) {
        int resId = attrs.getAttributeResourceValue(ns, name, 0);
        if (resId != 0) {
            return res.getInteger(resId);
        }
        return attrs.getAttributeIntValue(ns, name, defaultValue);
    }

    /**
     * @return the colour given as a reference or as "#rrggbb"/"#aarrggbb", or defaultValue when absent.
     */
    public static int getAttributeColor(Resources res, AttributeSet attrs, String ns, String name,
            int defaultValue) {
        int resId = attrs.getAttributeResourceValue(ns, name, 0);
        if (resId != 0) {
            return res.getColor(resId);
        }
        String value = attrs.getAttributeValue(ns, name);
        return value == null ? defaultValue : Color.parseColor(value);
    }
}
