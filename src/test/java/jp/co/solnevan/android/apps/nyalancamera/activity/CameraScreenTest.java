/*
 * Drives the camera screen under Robolectric and checks what each control visibly changes. Before
 * each test the device gets two cameras, mounted external storage and a media provider. A capture
 * takes two steps: the shutter click followed by a delivered frame moves the toolbar to its second
 * child, then the save click followed by another delivered frame writes the JPEG. After the save,
 * a normal launch starts ShareActivity, while an image-capture launch finishes with the output
 * Uri. Both tests call onImageCapture with Screens.renderedFrame() themselves, because the GL
 * preview produces no frame here.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.RadioButton;

import java.io.File;

import com.sybevia.android.media.MediaContentUtils;

import jp.co.solnevan.android.apps.nyalancamera.AppHost;
import jp.co.solnevan.android.apps.nyalancamera.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs: the camera screen (filter, frame, grid, camera switch, shutter, save, share) and image capture for another app. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * The three values AppHost.settings builds the served settings from are left empty (LaunchTest
     * passes the alert message, stop message and stop date in this order).
     */
    @ClassRule
    public static final AppHost.ClassHost HOST = new AppHost.ClassHost(AppHost.settings("", "", ""));

    /**
     * AppHost's per-test reset runs after each test, so state one test leaves behind does not
     * reach the next.
     */
    @Rule
    public final TestRule reset = AppHost.resetAfterEach();

    /**
     * Device state is set up before any activity is built, because setup() runs the activity's
     * lifecycle, which then already sees these cameras, this storage state and this provider.
     */
    @Before
    public void device() {
        // Camera ids 0 (back) and 1 (front); the switch-camera check further down relies on
        // exactly these two ids.
        Screens.twoCameras();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.mediaStore();
    }

    @Test
    public void filterFrameGridSwitchShutterSaveThenShare() {
        // setup() runs create, start and resume; the settle lets the posted work and animations
        // that follow finish before any view state is read.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Screens.settle();

        camera.findViewById(R.id.switchEffect).performClick();
        // Without this settle the panel animation would not have finished, and isShownEffectPanel
        // would not yet report the panel as shown.
        Screens.settle();
        assertTrue(camera.mAnimationHelper.isShownEffectPanel());
        for (int i = 0; i < camera.mEffectGroup.getChildCount(); i++) {
            camera.mEffectGroup.getChildAt(i).performClick(); // every filter the panel offers is one the screen knows
        }
        ((RadioButton) camera.findViewById(R.id.filter_sepia)).performClick();
        // Sepia is clicked after the loop over every filter, so it is the last click and the one
        // the radio group keeps checked.
        assertEquals(R.id.filter_sepia, camera.mEffectGroup.getCheckedRadioButtonId());

        camera.findViewById(R.id.switchFrame).performClick();
        Screens.settle();
        // Opening the frame panel closes the effect panel, so at most one of the two panels is
        // shown at a time.
        assertTrue(camera.mAnimationHelper.isShownFramePanel());
        assertFalse(camera.mAnimationHelper.isShownEffectPanel());
        // tapItem drags the list first if item 0 does not fit, then taps it; choosing a frame
        // closes the panel.
        Screens.tapItem(camera.mTravelFrameListView, 0);
        assertFalse(camera.mAnimationHelper.isShownFramePanel());

        // The grid button toggles: the first click sets an overlay view on the camera view and the
        // second click removes it again.
        camera.mSwitchRuleOfThirdsGridButton.performClick();
        assertNotNull(camera.mCameraView.getOverlayView());
        camera.mSwitchRuleOfThirdsGridButton.performClick();
        assertNull(camera.mCameraView.getOverlayView());

        // The camera starts on id 0 (the back camera registered in device()), and one switch moves
        // it to id 1, the front camera.
        assertEquals(0, camera.mCameraView.getCameraHelper().getCameraId());
        camera.mSwitchCameraButton.performClick();
        assertEquals(1, camera.mCameraView.getCameraHelper().getCameraId());

        // The current drawable is read before the click so it can be compared with the one shown
        // once the button is disabled.
        Object enabledLook = camera.mShutterButton.getBackground().getCurrent();
        camera.mShutterButton.performClick();
        assertFalse(camera.mShutterButton.isEnabled());
        assertNotSame("the disabled shutter looks disabled", enabledLook, camera.mShutterButton.getBackground().getCurrent());
        // The frame is delivered directly. Its arrival after the shutter click moves the toolbar
        // to child 1, which holds the controls the next step clicks.
        camera.onImageCapture(Screens.renderedFrame());
        assertEquals(1, camera.mCameraToolbar.getDisplayedChild());

        camera.mSaveButton.performClick();
        // The second delivered frame, arriving after the save click, is the one that is written
        // and then shared.
        camera.onImageCapture(Screens.renderedFrame());
        Intent share = shadowOf(camera).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries a content Uri; MediaContentUtils resolves it back to a file
        // path, so the test can check the extension and that the file is non-empty.
        String saved = MediaContentUtils.newInstance(camera).getFilename(share.getData());
        assertTrue(saved.endsWith(".jpg") && new File(saved).length() > 0);
    }

    @Test
    public void imageCaptureForAnotherAppReturnsTheUri() {
        // A file Uri inside the app's cache directory, which the capture must write to and hand
        // back.
        Uri output = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg"));
        // ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT makes the same shutter-then-save flow end
        // differently from the first test.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)).setup().get();
        Screens.settle();
        camera.mShutterButton.performClick();
        camera.onImageCapture(Screens.renderedFrame());
        camera.mSaveButton.performClick();
        camera.onImageCapture(Screens.renderedFrame());

        // The activity ends with RESULT_OK and the very Uri it was given, after writing image data
        // to that path, and it starts no share screen.
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(output, shadowOf(camera).getResultIntent().getData());
        assertTrue(new File(output.getPath()).length() > 0);
        assertNull(shadowOf(camera).getNextStartedActivity());
    }
}
