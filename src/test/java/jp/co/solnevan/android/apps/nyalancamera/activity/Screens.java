package jp.co.solnevan.android.apps.nyalancamera.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import com.sybevia.android.media.ImageContentBuilderTest;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.robolectric.util.reflector.Reflector.reflector;

/** What a user's hand and the device's hardware do in the screen tests: taps, touches, cameras, a rendered frame. */
final class Screens {

    private Screens() {
    }

    /** A back and a front camera. */
    static void twoCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The device's media store, as an app that targets API 19 sees it. */
    static void mediaStore() {
        Robolectric.buildContentProvider(ImageContentBuilderTest.MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    /** Lets animations and posted work run. */
    static void settle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** Taps the item at position of a horizontal frame list. */
    static void tapItem(View list, int position) {
        View item = ((ViewGroup) list).getChildAt(position);
        if (item.getRight() > list.getWidth()) {
            // drag the list left until the item is in view
            float y = list.getHeight() / 2f;
            float x = list.getWidth() - 1;
            float distance = item.getRight() - list.getWidth() + 1;
            touch(list, MotionEvent.ACTION_DOWN, x, y);
            for (int step = 1; step <= 4; step++) {
                touch(list, MotionEvent.ACTION_MOVE, x - distance * step / 4, y);
            }
            touch(list, MotionEvent.ACTION_UP, x - distance, y);
            settle();
        }
        touch(list, MotionEvent.ACTION_DOWN, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        settle();
    }

    /** One touch event with one pointer a pair of coordinates. */
    static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The frame GLES20Preview renders and hands to its CaptureCallback (GL draws nothing under Robolectric). */
    static Bitmap renderedFrame() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        return bitmap;
    }

    /**
     * Managed dialogs as the platform runs them: showDialog(id, args) asks onCreateDialog(id, args) (Robolectric's
     * own shadow asks onCreateDialog(id) only, which these activities leave to the platform).
     */
    @Implements(Activity.class)
    public static class PlatformDialogs extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(ActivityDialogs.class, activity).showDialog(id, args);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(ActivityDialogs.class, activity).removeDialog(id);
        }

        @ForType(Activity.class)
        interface ActivityDialogs {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void removeDialog(int id);
        }
    }

    /** Images read from the media store as the platform reads them (Robolectric's own shadow hands back a blank 100x100). */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return reflector(MediaImages.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface MediaImages {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }
}
