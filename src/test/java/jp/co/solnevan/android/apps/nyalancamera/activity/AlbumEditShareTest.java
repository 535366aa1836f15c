/*
 * Walks one photo through the app's screens as real Robolectric activities. The camera screen's
 * album button asks for an image document, and the picked file goes to the capture screen. There,
 * a pinch and a pan produce a square crop saved as the "capture" file. The edit screen applies a
 * filter and a frame and hands the result to the share screen, which offers a chooser and can
 * return to the camera screen. Each activity is built only from the Intent the previous one
 * started, so the test also checks what each Intent carries.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.co.solnevan.android.apps.nyalancamera.AppHost;
import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.co.solnevan.android.apps.nyalancamera.ui.view.ZoomableImageView;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs: album, capture (zoom, pan, square crop), edit (filter, frame), save, share; the share chooser and back to top. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Screens.PlatformImages.class)
public class AlbumEditShareTest {

    /**
     * Empty alert, stop and stop-time values. The server starts once for the class, before the
     * Application is created, and stops after its tests.
     */
    @ClassRule
    public static final AppHost.ClassHost HOST = new AppHost.ClassHost(AppHost.settings("", "", ""));

    /**
     * After each test, pending SDK work is drained and SDK singletons dropped.
     */
    @Rule
    public final TestRule reset = AppHost.resetAfterEach();

    @Test
    public void albumCaptureEditSaveShare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device setup (cameras, mounted external storage, media store) must be in place
        // before CameraActivity is built.
        Screens.twoCameras();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.mediaStore();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.mPhotoAlbumButton.performClick();
        // The album button must start a document pick for a result, accepting any image type.
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // A 300 x 200 solid-colour PNG in the cache dir is returned to the camera screen as the
        // picked document.
        Uri photo = Uri.fromFile(png(new File(app.getCacheDir(), "photo.png"), 300, 200));
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // The camera screen passes the picked Uri on unchanged to the capture screen.
        Intent toCapture = shadowOf(camera).getNextStartedActivity();
        assertEquals(photo, toCapture.getData());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toCapture).setup().get();
        // The preview must be laid out first, since the touch points are taken from its width and
        // height.
        Screens.settle();
        ZoomableImageView view = (ZoomableImageView) capture.findViewById(R.id.preview);
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // The fingers start 100 px apart around the centre and end 200 px apart. The second
        // finger's down and up carry pointer index 1 in the action bits.
        Screens.touch(view, MotionEvent.ACTION_DOWN, cx - 50, cy);
        Screens.touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
        Screens.touch(view, MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy); // pinch out: zoom 2
        Screens.touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        Screens.touch(view, MotionEvent.ACTION_UP, cx - 100, cy);
        // A one-finger drag of 10 px after the pinch.
        Screens.touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        Screens.touch(view, MotionEvent.ACTION_MOVE, cx + 10, cy); // a small pan to the right
        Screens.touch(view, MotionEvent.ACTION_UP, cx + 10, cy);
        // button2 ends the capture step and starts the edit screen.
        capture.findViewById(android.R.id.button2).performClick();

        Intent toEdit = shadowOf(capture).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), toEdit.getComponent().getClassName());
        // The crop is written to the files dir as "capture". Its side equals the preview's shorter
        // side; for example, a 360 x 500 preview would give a 360 x 360 bitmap.
        Bitmap square = BitmapFactory.decodeFile(new File(app.getFilesDir(), "capture").getPath());
        int side = Math.min(view.getWidth(), view.getHeight());
        assertEquals(side, square.getWidth());
        assertEquals(side, square.getHeight());
        // zoomed twice on a 3:2 photo, the square shows only the photo (no empty border)
        assertEquals(Color.rgb(30, 144, 255), square.getPixel(0, 0));

        // The monochrome filter is chosen first. switchFrame then shows the frame list, which
        // needs settling before item 1 can be tapped.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, toEdit).setup().get();
        ((RadioButton) edit.findViewById(R.id.filter_monochrome)).performClick();
        edit.findViewById(R.id.switchFrame).performClick();
        Screens.settle();
        Screens.tapItem(edit.mSeasonFrameListView, 1);
        // After the save click, the test calls onImageCapture itself with Screens.renderedFrame()
        // and only then expects ShareActivity to have been started.
        edit.mSaveButton.performClick();
        edit.onImageCapture(Screens.renderedFrame());
        Intent toShare = shadowOf(edit).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        // The share screen must show the saved image.
        assertNotNull(((ImageView) share.findViewById(android.R.id.icon1)).getDrawable());
        share.findViewById(android.R.id.button1).performClick();
        // button1 wraps an image/jpeg send in a chooser. Its stream must be the same Uri the share
        // screen was started with.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(toShare.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // button2 goes back to the camera screen with FLAG_ACTIVITY_CLEAR_TOP, so the screens
        // above it in the task are closed.
        share.findViewById(android.R.id.button2).performClick();
        Intent top = shadowOf(share).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), top.getComponent().getClassName());
        assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Writes a solid-colour bitmap of the given size as a lossless PNG. The same colour is
     * expected at the crop's corner.
     */
    private static File png(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 144, 255));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
