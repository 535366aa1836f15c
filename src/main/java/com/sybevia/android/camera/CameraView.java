package com.sybevia.android.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * Camera view: opens a camera ({@link android.hardware.Camera}), streams its preview into a {@link GLES20Preview}
 * child, and freezes it to capture a shot. The preview (and an optional overlay view above it, such as a grid) is
 * laid out at the shot's aspect ratio across the view's width, at the top or in the centre.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CameraView extends FrameLayout {

    /** {@link OnErrorListener#onError} what: the camera could not be opened (none there, in use, refused). */
    public static final int ERROR_OPEN_CAMERA = 1;

    /** {@link OnErrorListener#onError} what: the preview could not be started. */
    public static final int ERROR_START_PREVIEW = 2;

    /** The largest preview chosen, in pixels (full HD). */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    public interface CameraStateListener {
        void onOpenCamera();

        void onStartPreview();

        void onReleaseCamera();
    }

    public interface OnErrorListener {
        void onError(int what, Exception e, CameraView v);
    }

    public interface CaptureCallback {
        /**
         * Gets the captured image on the UI thread.
         * @return true if the callback keeps (or has recycled) the bitmap; false to have it recycled after the call.
         */
        boolean onImageCapture(Bitmap bitmap);
    }

    private final CameraHelper mCameraHelper;
    private Camera mCamera;
    private boolean mPreviewing;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mDisplayOrientation;
    private GLES20Preview mPreview;
    private View mOverlayView;
    private boolean mSquareFrame;
    private boolean mPreviewAlignCenter;
    private CameraStateListener mCameraStateListener;
    private OnErrorListener mOnErrorListener;
    private final Rect mContentRect = new Rect();

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraHelper = new CameraHelper(context);
    }

    public void setCameraStateListener(CameraStateListener listener) {
        mCameraStateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * @param squareFrame true to crop the preview and the shot to the centre square.
     */
    public void setSquareFrame(boolean squareFrame) {
        mSquareFrame = squareFrame;
        updatePreviewInput();
        requestLayout();
    }

    /**
     * @param alignCenter true to centre the preview vertically, false to put it at the top.
     */
    public void setPreviewAlignCenter(boolean alignCenter) {
        mPreviewAlignCenter = alignCenter;
        requestLayout();
    }

    /**
     * Makes preview the view the camera is shown in (replacing the one set before).
     */
    public void setPreview(GLES20Preview preview) {
        if (mPreview != null) {
            mPreview.setSurfaceTextureListener(null);
            removeView(mPreview);
        }
        mPreview = preview;
        mPreview.setSurfaceTextureListener(new Runnable() {
            @Override
            public void run() {
                onSurfaceTextureChanged();
            }
        });
        addView(mPreview, 0);
        updatePreviewInput();
    }

    public View getOverlayView() {
        return mOverlayView;
    }

    /**
     * @param view the view to show over the preview, or null to remove the one shown.
     */
    public void setOverlayView(View view) {
        if (mOverlayView != null) {
            removeView(mOverlayView);
        }
        mOverlayView = view;
        if (view != null) {
            addView(view);
        }
    }

    public CameraHelper getCameraHelper() {
        return mCameraHelper;
    }

    /**
     * Releases the open camera, opens the given one and starts its preview.
     */
    public void switchCamera(int cameraId) {
        stopPreview();
        if (openCamera(cameraId)) {
            startPreview();
        }
    }

    /**
     * Opens the camera if none is open, and starts (or, after a capture, resumes) the preview. Errors go to the
     * {@link OnErrorListener}.
     */
    public void startPreview() {
        if (mCamera == null && !openCamera(mCameraHelper.getCameraId())) {
            return;
        }
        if (mPreviewing) {
            return;
        }
        try {
            if (mPreview != null) {
                mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
            }
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            notifyError(ERROR_START_PREVIEW, e);
            return;
        }
        mPreviewing = true;
        if (mCameraStateListener != null) {
            mCameraStateListener.onStartPreview();
        }
    }

    /**
     * Stops the preview and releases the camera; does nothing when no camera is open.
     */
    public void stopPreview() {
        if (mCamera == null) {
            return;
        }
        if (mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
        mCamera.release();
        mCamera = null;
        mCameraHelper.onReleaseCamera();
        if (mCameraStateListener != null) {
            mCameraStateListener.onReleaseCamera();
        }
    }

    /**
     * Freezes the preview on the current frame and hands the frame, as the preview renders it, to callback (on the
     * UI thread). The preview stays frozen until {@link #startPreview()}. Does nothing while no preview runs.
     * @param autoFocus true to focus before freezing.
     */
    public void capture(final CaptureCallback callback, boolean autoFocus) {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        if (autoFocus) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    freeze(callback);
                }
            });
        } else {
            freeze(callback);
        }
    }

    private void freeze(CaptureCallback callback) {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        // The surface keeps the last frame it got, so the preview stands still on it.
        mCamera.stopPreview();
        mPreviewing = false;
        if (mPreview != null) {
            mPreview.capture(callback);
        }
    }

    private boolean openCamera(int cameraId) {
        try {
            mCamera = mCameraHelper.openCamera(cameraId);
            final Camera.Parameters parameters = mCamera.getParameters();
            final Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            final List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            final Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
            mDisplayOrientation = mCameraHelper.getDisplayOrientation();
        } catch (RuntimeException e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
                mCameraHelper.onReleaseCamera();
            }
            notifyError(ERROR_OPEN_CAMERA, e);
            return false;
        }
        updatePreviewInput();
        requestLayout();
        if (mCameraStateListener != null) {
            mCameraStateListener.onOpenCamera();
        }
        return true;
    }

    /**
     * @return the largest size of at most full HD, or the smallest one when all are larger.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size smallest = sizes.get(0);
        for (Camera.Size size : sizes) {
            final int pixels = size.width * size.height;
            if (pixels <= MAX_PREVIEW_PIXELS && (best == null || pixels > best.width * best.height)) {
                best = size;
            }
            if (pixels < smallest.width * smallest.height) {
                smallest = size;
            }
        }
        return best != null ? best : smallest;
    }

    private void updatePreviewInput() {
        if (mPreview != null && mCamera != null) {
            mPreview.setCameraInput(mPreviewWidth, mPreviewHeight, mDisplayOrientation,
                    mCameraHelper.isFacingFront(), mSquareFrame);
        }
    }

    private void onSurfaceTextureChanged() {
        if (mCamera == null || mPreview == null) {
            return;
        }
        try {
            if (mPreviewing) {
                mCamera.stopPreview();
            }
            mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
            if (mPreviewing) {
                mCamera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            mPreviewing = false;
            notifyError(ERROR_START_PREVIEW, e);
        }
    }

    private void notifyError(int what, Exception e) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(what, e, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        updateContentRect(width, height);
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(mContentRect.width(), MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(mContentRect.height(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(mContentRect.left, mContentRect.top, mContentRect.right, mContentRect.bottom);
        }
    }

    /**
     * The shot's rectangle: as wide as the view (narrower if it would be too tall), at the top or centred.
     */
    private void updateContentRect(int width, int height) {
        final boolean turned = mDisplayOrientation % 180 != 0;
        final int shotWidth = mSquareFrame ? 1 : turned ? mPreviewHeight : mPreviewWidth;
        final int shotHeight = mSquareFrame ? 1 : turned ? mPreviewWidth : mPreviewHeight;
        if (shotWidth <= 0 || shotHeight <= 0) {
            mContentRect.set(0, 0, width, height);
            return;
        }
        int contentWidth = width;
        int contentHeight = (int) ((long) width * shotHeight / shotWidth);
        if (contentHeight > height) {
            contentHeight = height;
            contentWidth = (int) ((long) height * shotWidth / shotHeight);
        }
        final int left = (width - contentWidth) / 2;
        final int top = mPreviewAlignCenter ? (height - contentHeight) / 2 : 0;
        mContentRect.set(left, top, left + contentWidth, top + contentHeight);
    }
}
