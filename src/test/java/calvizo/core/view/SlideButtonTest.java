/*
 * Robolectric tests that build a SlideButton from compiled layout attributes, size it to 200 by 50
 * pixels and drive it with synthetic touch events. Each test checks the checked state. The
 * listener set up in setUp records every change, so tests can also assert how many toggles were
 * reported. Touch x values are chosen against the 200-pixel width: 20 lies near the left end, 180
 * on the slider's resting spot when off, and 100 is the midpoint a drag must cross.
 */
package calvizo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The on/off slider toggles on a tap and settles on the side it is dragged to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideButtonTest {

    private SlideButton button;
    private final List<Boolean> changes = new ArrayList<Boolean>();

    /**
     * The view's attributes as a layout gives them: slide_button.bin is slide_button.xml compiled by aapt
     * (aapt package -M manifest -S res -I framework-res.apk), since the widget reads attributes without a namespace.
     */
    private static AttributeSet attributes() throws Exception {
        byte[] bytes;
        try (InputStream in = SlideButtonTest.class.getResourceAsStream("slide_button.bin")) {
            bytes = in.readAllBytes();
        }
        // XmlBlock is not public API, so reflection builds it from the compiled bytes and asks it
        // for a parser that also serves as an AttributeSet.
        Class<?> xmlBlock = Class.forName("android.content.res.XmlBlock");
        Object block = ReflectionHelpers.callConstructor(xmlBlock, ClassParameter.from(byte[].class, bytes));
        XmlResourceParser parser = ReflectionHelpers.callInstanceMethod(block, "newParser");
        // Advance to the first start tag so the attributes read are those of the root element
        // rather than the document start.
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        return parser;
    }

    @Before
    public void setUp() throws Exception {
        button = new SlideButton(RuntimeEnvironment.getApplication(), attributes());
        // Records each reported checked value in order.
        button.setOnCheckedChangeListener((view, checked) -> changes.add(checked));
        // Exact measure and layout give fixed bounds, so the touch coordinates map to known
        // positions on the track.
        button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 200, 50);
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal; y 25 is the vertical middle of the 50-pixel height,
        // and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 25, 0);
        button.onTouchEvent(event);
        // Returns the event to the pool once onTouchEvent has handled it.
        event.recycle();
    }

    @Test
    public void tapOnTheBackgroundToggles() {
        touch(MotionEvent.ACTION_DOWN, 20);
        touch(MotionEvent.ACTION_UP, 20);
        assertTrue(button.isChecked());

        touch(MotionEvent.ACTION_DOWN, 180);
        touch(MotionEvent.ACTION_UP, 180);
        assertFalse(button.isChecked());

        // Exactly one report per toggle, in order.
        assertEquals(List.of(true, false), changes);
    }

    @Test
    public void sliderDraggedPastTheMiddleSettlesOnThatSide() {
        // Off: the slider rests at the right end (160-200).
        touch(MotionEvent.ACTION_DOWN, 180);
        touch(MotionEvent.ACTION_MOVE, 120);
        // 60 lies left of the midpoint 100, so a release there settles on the checked side.
        touch(MotionEvent.ACTION_MOVE, 60);
        touch(MotionEvent.ACTION_UP, 60);
        assertTrue(button.isChecked());
    }

    @Test
    public void sliderDraggedNotPastTheMiddleStaysOff() {
        touch(MotionEvent.ACTION_DOWN, 180);
        touch(MotionEvent.ACTION_MOVE, 130);
        // 130 is still right of 100, so the slider returns to off and no change is reported.
        touch(MotionEvent.ACTION_UP, 130);
        assertFalse(button.isChecked());
        assertTrue(changes.isEmpty());
    }

    @Test
    public void disabledButtonIgnoresTouches() {
        button.setEnabled(false);
        touch(MotionEvent.ACTION_DOWN, 20);
        touch(MotionEvent.ACTION_UP, 20);
        assertFalse(button.isChecked());
    }

    @Test
    public void greyingTheDisabledImagesLeavesTheEnabledOnesInColour() {
        // Only the disabled off background carries a colour filter; these fields are reachable
        // because the test shares the view's package.
        assertNotNull(button.mDisabledOffBackgroundDrawable.getColorFilter());
        assertNull(button.mOffBackgroundDrawable.getColorFilter());
        assertNull(button.mOnBackgroundDrawable.getColorFilter());
        assertNull(button.mSliderDrawable.getColorFilter());
    }
}
