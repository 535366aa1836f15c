/*
 * Checks QpsWrapper.contains against triggers built by the trigger helper. Each trigger has one
 * AreaSpec whose points are coordinate pairs: a single pair, the centre, for a circle, and the
 * corners in order for a polygon.
 */
package jp.pp.android.plugins.qps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.pp.android.tccm.trigger.ContextTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Which fixes lie inside an area trigger's circles and polygons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QpsWrapperAreaTest {

    /**
     * The circle flag picks how the points are read. The radius only matters for circles, and
     * polygons pass 0.
     */
    private static ContextTrigger trigger(boolean circle, double radius, double... points) {
        ContextTrigger trigger = new ContextTrigger("t", null, null);
        ContextTrigger.AreaSpec area = new ContextTrigger.AreaSpec();
        area.circle = circle;
        area.radius = radius;
        area.points = points;
        trigger.addAreaSpec(area);
        return trigger;
    }

    @Test
    public void circleHoldsFixesWithinItsRadius() {
        // 35.6850 lies 0.003618° north of the centre, about 402 m, which is inside 500. 35.6870
        // lies 0.005618° north, about 625 m, which is outside. The longitudes differ by only
        // 0.000016°.
        ContextTrigger circle = trigger(true, 500, 35.681382, 139.766084);
        assertTrue(QpsWrapper.contains(circle, 35.6850, 139.7661)); // about 400 m north
        assertFalse(QpsWrapper.contains(circle, 35.6870, 139.7661)); // about 620 m north
    }

    @Test
    public void polygonHoldsFixesInsideItsCornersOnly() {
        // an L: the square 0..2 x 0..2 without its top right quarter
        ContextTrigger polygon = trigger(false, 0, 0, 0, 0, 2, 1, 2, 1, 1, 2, 1, 2, 0);
        // The corner pairs (0,0), (0,2), (1,2), (1,1), (2,1), (2,0) trace the L and leave out the
        // 1..2 × 1..2 square, where the fourth point falls.
        assertTrue(QpsWrapper.contains(polygon, 0.5, 0.5));
        assertTrue(QpsWrapper.contains(polygon, 0.5, 1.5));
        assertTrue(QpsWrapper.contains(polygon, 1.5, 0.5));
        assertFalse(QpsWrapper.contains(polygon, 1.5, 1.5));
        assertFalse(QpsWrapper.contains(polygon, 3, 0.5));
        // A trigger with no AreaSpec contains no point.
        assertFalse(QpsWrapper.contains(new ContextTrigger("none", null, null), 0.5, 0.5));
    }
}
