package calvizo.core.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Display size helpers.
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * @return the full height of the display in pixels, system bars included.
     */
    public static int getDisplayRealHeight(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    /**
     * @return the width of the display area available to the app, in pixels.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
