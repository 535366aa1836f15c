/*
 * Robolectric tests that lay out and draw an EllipsizingTextView at a 200-pixel width with at most
 * two lines. They then check the text it ends up showing and the ellipsize states reported to its
 * listener. Native graphics mode gives real font measurement, so line breaks depend on actual text
 * widths.
 */
package calvizo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Text longer than its lines ends in "..." once drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EllipsizingTextViewTest {

    private static final String LONG_TEXT = "The quick brown fox jumps over the lazy dog again and again, "
            + "until the dog gets up and chases the fox all the way home across the fields.";

    private EllipsizingTextView view;
    /**
     * Each ellipsize state the view reports, in order.
     */
    private final List<Boolean> states = new ArrayList<Boolean>();

    @Before
    public void setUp() {
        view = new EllipsizingTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setMaxLines(2);
        view.addEllipsizeListener(states::add);
    }

    private void draw() {
        // Assertions run only after a full measure, layout and draw pass; the 400-pixel height
        // limit leaves room for the two allowed lines.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 200, view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void longTextIsCutToTheMaxLinesWithDots() {
        view.setText(LONG_TEXT);
        draw();

        String shown = view.getText().toString();
        assertTrue(shown, shown.endsWith("..."));
        // Removing the three dots must leave a prefix of the original, so the view cuts the text
        // rather than rewriting it.
        assertTrue(shown, LONG_TEXT.startsWith(shown.substring(0, shown.length() - 3)));
        assertTrue(view.getLayout().getLineCount() <= 2);
        assertTrue(view.isEllipsized());
        // Exactly one report of true: the listener fires once for the single change to ellipsized.
        assertEquals(List.of(true), states);
    }

    @Test
    public void textThatFitsIsShownWholeWithSpacesSqueezed() {
        view.setSqueezeSpace(true);
        view.setText("  short \n text  ");
        draw();

        // Leading and trailing spaces are dropped, and the run of space, newline and space becomes
        // one space.
        assertEquals("short text", view.getText().toString());
        assertFalse(view.isEllipsized());
        // Text that fits triggers no report at all.
        assertTrue(states.isEmpty());
    }
}
