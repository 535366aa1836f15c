/*
 * Drives a CameraView under Robolectric, with cameras registered through ShadowCamera, and checks
 * the order of the view's callbacks. setUp wires a state listener and an error listener that both
 * append to one shared list: "open <id>", "start", "release" or "error <what>". Each test then
 * asserts the whole sequence with a single list comparison. Tests register their cameras before
 * calling startPreview, because with none registered startPreview reports an error instead.
 */
package com.sybevia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** The camera view opens the camera and starts its preview, and reports when there is no camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraViewTest {

    /**
     * Both lists are filled by the listeners in call order. JUnit builds a fresh test instance per
     * test, so no entries carry over.
     */
    private final List<String> calls = new ArrayList<String>();
    private final List<Exception> errors = new ArrayList<Exception>();
    private CameraView cameraView;

    @Before
    public void setUp() {
        // ShadowCamera holds its camera info in static state, so clearing it keeps cameras added
        // by an earlier test from showing up here.
        ShadowCamera.clearCameraInfo();
        Context context = RuntimeEnvironment.getApplication();
        cameraView = new CameraView(context, null);
        cameraView.setPreview(new GLES20Preview(context));
        cameraView.setSquareFrame(true);
        cameraView.setCameraStateListener(new CameraView.CameraStateListener() {
            @Override
            public void onOpenCamera() {
                // The id is read from the view's camera helper at the moment of opening, so "open
                // 1" records which camera the view chose.
                calls.add("open " + cameraView.getCameraHelper().getCameraId());
            }

            @Override
            public void onStartPreview() {
                calls.add("start");
            }

            @Override
            public void onReleaseCamera() {
                calls.add("release");
            }
        });
        cameraView.setOnErrorListener((what, e, v) -> {
            // The listener receives the view itself as its third argument, checked here on every
            // error.
            assertSame(cameraView, v);
            calls.add("error " + what);
            errors.add(e);
        });
    }

    /**
     * Registers camera info under the given id. Back cameras get orientation 90 and all others
     * 270, so facing is the only thing the tests vary.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void opensTheBackCameraAndStartsThePreview() {
        // The front camera takes the lower id 0 and the back camera id 1. The expected "open 1"
        // therefore shows the back camera is picked by facing, not by lowest id.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);

        cameraView.startPreview();
        // Stopping releases the camera, which gives the final "release".
        cameraView.stopPreview();

        assertEquals(List.of("open 1", "start", "release"), calls);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void noCameraIsReportedAsAnError() {
        cameraView.startPreview();

        assertEquals(List.of("error " + CameraView.ERROR_OPEN_CAMERA), calls);
        // The message is also passed as the assertion message, so a failure prints what the view
        // actually reported.
        assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("not found"));
    }

    @Test
    public void switchingReleasesAndReopensWithThePreviewRunning() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        cameraView.startPreview();

        // Switching while the preview runs gives release, open of the new id, and start again,
        // after the first open and start.
        cameraView.switchCamera(1);

        assertEquals(List.of("open 0", "start", "release", "open 1", "start"), calls);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void captureFreezesThePreviewUntilItIsStartedAgain() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraView.startPreview();

        // The callback returns true and the second argument is false. The following startPreview
        // then restarts the preview on the still-open camera.
        cameraView.capture(bitmap -> true, false);
        cameraView.startPreview();

        // The same camera runs on: started again, not opened again.
        assertEquals(List.of("open 0", "start", "start"), calls);
    }
}
