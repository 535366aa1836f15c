package com.sybevia.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Facts about the device's cameras and the open one: which camera, which way it faces, how far its image is turned
 * from the screen, and how far the device is turned (to stand the shot upright).
 */
public class CameraHelper {

    private final Context mContext;
    private final OrientationEventListener mOrientationListener;
    private int mCameraId = -1;
    private int mDeviceOrientation;

    public CameraHelper(Context context) {
        mContext = context;
        mOrientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    // To the nearest quarter turn.
                    mDeviceOrientation = ((orientation + 45) / 90 * 90) % 360;
                }
            }
        };
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * @return the id of the open (or next to open) camera: at first the first back-facing one, else camera 0.
     */
    public int getCameraId() {
        if (mCameraId == -1) {
            mCameraId = 0;
            final int count = getNumberOfCameras();
            final Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < count; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCameraId = id;
                    break;
                }
            }
        }
        return mCameraId;
    }

    /**
     * @return the clockwise turn, in degrees (0, 90, 180, 270), that stands the shot upright: how far the device is
     *         turned from its natural position, the other way for the front camera (whose image is seen from the
     *         other side).
     */
    public int getOrientation() {
        if (mCameraId != -1 && isFacingFront()) {
            return (360 - mDeviceOrientation) % 360;
        }
        return mDeviceOrientation;
    }

    /**
     * Opens the camera and makes it the current one; follows the device's turns while it is open.
     * @throws RuntimeException when there is no such camera or it can't be opened.
     */
    Camera openCamera(int cameraId) {
        if (cameraId < 0 || cameraId >= getNumberOfCameras()) {
            throw new RuntimeException("Camera " + cameraId + " not found (" + getNumberOfCameras() + " cameras)");
        }
        final Camera camera = Camera.open(cameraId);
        if (camera == null) {
            throw new RuntimeException("Camera " + cameraId + " could not be opened");
        }
        mCameraId = cameraId;
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
        return camera;
    }

    /**
     * Stops following the device's turns (the camera was released).
     */
    void onReleaseCamera() {
        mOrientationListener.disable();
    }

    boolean isFacingFront() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraId(), info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * @return the clockwise turn, in degrees, that stands the open camera's image (not mirrored) upright on the
     *         screen as it is turned now.
     */
    int getDisplayOrientation() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraId(), info);
        final int degrees;
        switch (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera faces the user: turning the screen turns its image the other way.
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
