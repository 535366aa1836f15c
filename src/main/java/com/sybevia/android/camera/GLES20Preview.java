package com.sybevia.android.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sybevia.android.opengl.GLES20Compat;
import com.sybevia.android.opengl.GLES20ContextFactory;
import com.sybevia.android.opengl.GLES20FramebufferObject;
import com.sybevia.android.opengl.GLES20Shader;
import com.sybevia.android.opengl.Texture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2.0 preview: draws the camera's frames (given by {@link CameraView}) or a still texture through a
 * shader, fitted into the view, and captures the result as a Bitmap.
 *
 * <p>Each frame: the input is drawn upright (camera frames turned, cropped to a square if asked, mirrored if asked)
 * into a framebuffer the size of the image; the shader draws that into a second one; the result is drawn to the
 * screen and, when a capture is waiting, read back into a Bitmap, which the callback gets on the UI thread (the
 * bitmap is recycled after it when the callback returns false).</p>
 */
@TargetApi(Build.VERSION_CODES.O)
public class GLES20Preview extends GLSurfaceView {

    private static final Logger LOG = LoggerFactory.getLogger(GLES20Preview.class);

    private static final String CAMERA_VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = aPosition;\n" +
            "vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String CAMERA_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /** Draws the camera's external texture through a texture-coordinate matrix. */
    private static final class CameraShader extends GLES20Shader {
        final float[] mTexMatrix = new float[16];

        CameraShader() {
            super(CAMERA_VERTEX_SHADER, CAMERA_FRAGMENT_SHADER);
        }

        @Override
        protected int getTextureTarget() {
            return GLES20Compat.GL_TEXTURE_EXTERNAL_OES;
        }

        @Override
        protected void onDraw() {
            GLES20.glUniformMatrix4fv(getHandle("uTexMatrix"), 1, false, mTexMatrix, 0);
        }
    }

    /** Pass-through to the screen, whose first row is at the bottom: t runs the other way. */
    private static final class ScreenShader extends GLES20Shader {
        private static final float[] VERTICES = {
                -1.0f, -1.0f, 0.0f, 1.0f,
                1.0f, -1.0f, 1.0f, 1.0f,
                -1.0f, 1.0f, 0.0f, 0.0f,
                1.0f, 1.0f, 1.0f, 0.0f,
        };

        @Override
        protected float[] getVertices() {
            return VERTICES;
        }
    }

    /** The camera's frames, as CameraView sets them up. */
    private static final class CameraInput {
        final int mPreviewWidth;
        final int mPreviewHeight;
        final int mDisplayOrientation;
        final boolean mFront;
        final boolean mSquare;

        CameraInput(int previewWidth, int previewHeight, int displayOrientation, boolean front, boolean square) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mDisplayOrientation = displayOrientation;
            mFront = front;
            mSquare = square;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();

    // Set on the UI thread, taken on the GL thread under mLock.
    private SurfaceTexture mSurfaceTexture;
    private Runnable mSurfaceTextureListener;
    private boolean mFaceMirror;
    private boolean mShaderChanged;
    private GLES20Shader mNewShader;
    private Texture mInputTexture;
    private CameraInput mCameraInput;
    private final List<CameraView.CaptureCallback> mCaptureCallbacks = new ArrayList<CameraView.CaptureCallback>();

    public GLES20Preview(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setEGLContextFactory(new GLES20ContextFactory());
        // Made detached, so that the camera can stream into it before the GL thread attaches it to its texture.
        mSurfaceTexture = new SurfaceTexture(false);
        mSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);
        setRenderer(new PreviewRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private final SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener =
            new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    requestRender();
                }
            };

    /**
     * @param faceMirror true to show the front camera mirrored, as in a mirror.
     */
    public void setFaceMirror(boolean faceMirror) {
        synchronized (mLock) {
            mFaceMirror = faceMirror;
        }
        requestRender();
    }

    /**
     * @param shader the shader to draw through (it is set up and the previous one released on the GL thread), or
     *        null to draw the input as it is.
     */
    public void setShader(GLES20Shader shader) {
        synchronized (mLock) {
            mNewShader = shader;
            mShaderChanged = true;
        }
        requestRender();
    }

    /**
     * @param texture a still image to draw instead of the camera (set up on the GL thread).
     */
    public void setInputTexture(Texture texture) {
        synchronized (mLock) {
            mInputTexture = texture;
        }
        requestRender();
    }

    /**
     * Renders the current input through the shader and hands the result to callback on the UI thread.
     */
    public void capture(CameraView.CaptureCallback callback) {
        synchronized (mLock) {
            mCaptureCallbacks.add(callback);
        }
        requestRender();
    }

    /**
     * @return the surface the camera streams its frames into.
     */
    SurfaceTexture getSurfaceTexture() {
        synchronized (mLock) {
            return mSurfaceTexture;
        }
    }

    /**
     * @param listener run on the UI thread when {@link #getSurfaceTexture()} is replaced (after the GL context was
     *        lost), so the camera can stream into the new one.
     */
    void setSurfaceTextureListener(Runnable listener) {
        synchronized (mLock) {
            mSurfaceTextureListener = listener;
        }
    }

    /**
     * Draws the camera's frames (when no input texture is set).
     * @param displayOrientation the clockwise turn that stands the frames upright.
     * @param front true for a front camera (mirrored when face mirror is on).
     * @param square true to crop the frames to the centre square.
     */
    void setCameraInput(int previewWidth, int previewHeight, int displayOrientation, boolean front,
            boolean square) {
        synchronized (mLock) {
            mCameraInput = new CameraInput(previewWidth, previewHeight, displayOrientation, front, square);
        }
        requestRender();
    }

    private final class PreviewRenderer implements GLSurfaceView.Renderer {

        // GL thread only.
        private final CameraShader mCameraShader = new CameraShader();
        private final GLES20Shader mCopyShader = new GLES20Shader();
        private final ScreenShader mScreenShader = new ScreenShader();
        private GLES20FramebufferObject mInputFramebuffer;
        private GLES20FramebufferObject mOutputFramebuffer;
        private GLES20Shader mShader;
        private boolean mShaderReady;
        private boolean mAttached;
        private int mCameraTexName;
        private int mViewWidth;
        private int mViewHeight;
        private final float[] mSTMatrix = new float[16];
        private final float[] mCoordMatrix = new float[16];

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            // A new context: every GL name made before is gone.
            final int[] names = new int[1];
            GLES20.glGenTextures(1, names, 0);
            mCameraTexName = names[0];
            GLES20.glBindTexture(GLES20Compat.GL_TEXTURE_EXTERNAL_OES, mCameraTexName);
            GLES20.glTexParameteri(GLES20Compat.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20Compat.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20Compat.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20Compat.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES20Compat.GL_TEXTURE_EXTERNAL_OES, 0);
            attachSurfaceTexture();

            mCameraShader.setup();
            mCopyShader.setup();
            mScreenShader.setup();
            mInputFramebuffer = new GLES20FramebufferObject();
            mOutputFramebuffer = new GLES20FramebufferObject();
            mShaderReady = false;
        }

        private void attachSurfaceTexture() {
            SurfaceTexture surfaceTexture = getSurfaceTexture();
            if (mAttached) {
                try {
                    surfaceTexture.detachFromGLContext();
                } catch (RuntimeException e) {
                    // Still tied to the lost context: stream into a new one and tell the camera.
                    LOG.debug("surface texture left attached to the lost context", e);
                    surfaceTexture.setOnFrameAvailableListener(null);
                    surfaceTexture.release();
                    surfaceTexture = new SurfaceTexture(mCameraTexName);
                    surfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);
                    final Runnable listener;
                    synchronized (mLock) {
                        mSurfaceTexture = surfaceTexture;
                        listener = mSurfaceTextureListener;
                    }
                    if (listener != null) {
                        mHandler.post(listener);
                    }
                    return;
                }
            }
            surfaceTexture.attachToGLContext(mCameraTexName);
            mAttached = true;
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            mViewWidth = width;
            mViewHeight = height;
        }

        @Override
        public void onDrawFrame(GL10 unused) {
            final boolean faceMirror;
            final Texture inputTexture;
            final CameraInput cameraInput;
            final List<CameraView.CaptureCallback> captures;
            synchronized (mLock) {
                if (mShaderChanged) {
                    if (mShader != null && mShaderReady) {
                        mShader.release();
                    }
                    mShader = mNewShader;
                    mShaderReady = false;
                    mShaderChanged = false;
                }
                faceMirror = mFaceMirror;
                inputTexture = mInputTexture;
                cameraInput = mCameraInput;
                captures = new ArrayList<CameraView.CaptureCallback>(mCaptureCallbacks);
                mCaptureCallbacks.clear();
            }

            GLES20.glClearColor(0f, 0f, 0f, 1f);
            final GLES20Shader inputShader;
            final int inputTexName;
            final int width;
            final int height;
            if (inputTexture != null) {
                if (!GLES20.glIsTexture(inputTexture.getTexName())) {
                    inputTexture.setup();
                }
                inputShader = mCopyShader;
                inputTexName = inputTexture.getTexName();
                width = inputTexture.getWidth();
                height = inputTexture.getHeight();
            } else if (cameraInput != null) {
                final SurfaceTexture surfaceTexture = getSurfaceTexture();
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(mSTMatrix);
                final boolean turned = cameraInput.mDisplayOrientation % 180 != 0;
                final int uprightWidth = turned ? cameraInput.mPreviewHeight : cameraInput.mPreviewWidth;
                final int uprightHeight = turned ? cameraInput.mPreviewWidth : cameraInput.mPreviewHeight;
                final int side = Math.min(uprightWidth, uprightHeight);
                width = cameraInput.mSquare ? side : uprightWidth;
                height = cameraInput.mSquare ? side : uprightHeight;
                setCameraCoordMatrix(cameraInput, faceMirror, (float) width / Math.max(1, uprightWidth),
                        (float) height / Math.max(1, uprightHeight));
                Matrix.multiplyMM(mCameraShader.mTexMatrix, 0, mSTMatrix, 0, mCoordMatrix, 0);
                inputShader = mCameraShader;
                inputTexName = mCameraTexName;
            } else {
                inputShader = null;
                inputTexName = 0;
                width = 0;
                height = 0;
            }
            if (width <= 0 || height <= 0) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                synchronized (mLock) {
                    // Nothing to capture yet: wait for the first frame.
                    mCaptureCallbacks.addAll(0, captures);
                }
                return;
            }

            if (mInputFramebuffer.getWidth() != width || mInputFramebuffer.getHeight() != height) {
                mInputFramebuffer.setup(width, height);
                mOutputFramebuffer.setup(width, height);
                mCopyShader.setFrameSize(width, height);
                mCameraShader.setFrameSize(width, height);
                if (mShader != null && mShaderReady) {
                    mShader.setFrameSize(width, height);
                }
            }
            if (mShader != null && !mShaderReady) {
                mShader.setup();
                mShader.setFrameSize(width, height);
                mShaderReady = true;
            }

            GLES20.glViewport(0, 0, width, height);
            mInputFramebuffer.bind();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            inputShader.draw(inputTexName);
            GLES20FramebufferObject result = mInputFramebuffer;
            if (mShader != null) {
                mOutputFramebuffer.bind();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                mShader.draw(mInputFramebuffer.getTexName());
                result = mOutputFramebuffer;
            }

            // To the screen, fitted and centred.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            final float scale = Math.min((float) mViewWidth / width, (float) mViewHeight / height);
            final int drawWidth = Math.round(width * scale);
            final int drawHeight = Math.round(height * scale);
            GLES20.glViewport((mViewWidth - drawWidth) / 2, (mViewHeight - drawHeight) / 2, drawWidth, drawHeight);
            mScreenShader.draw(result.getTexName());

            for (final CameraView.CaptureCallback callback : captures) {
                final Bitmap bitmap = readPixels(result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!callback.onImageCapture(bitmap)) {
                            bitmap.recycle();
                        }
                    }
                });
            }
        }

        /**
         * Output (s, t from the top) to camera texture coordinates (from the bottom, before the SurfaceTexture
         * transform): crop to the centre, turn t round, mirror, then turn by the display orientation.
         */
        private void setCameraCoordMatrix(CameraInput input, boolean faceMirror, float cropWidth, float cropHeight) {
            final float[] m = mCoordMatrix;
            Matrix.setIdentityM(m, 0);
            Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
            Matrix.rotateM(m, 0, input.mDisplayOrientation, 0f, 0f, 1f);
            Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
            if (input.mFront && faceMirror) {
                Matrix.translateM(m, 0, 1f, 0f, 0f);
                Matrix.scaleM(m, 0, -1f, 1f, 1f);
            }
            Matrix.translateM(m, 0, 0f, 1f, 0f);
            Matrix.scaleM(m, 0, 1f, -1f, 1f);
            Matrix.translateM(m, 0, (1f - cropWidth) / 2f, (1f - cropHeight) / 2f, 0f);
            Matrix.scaleM(m, 0, cropWidth, cropHeight, 1f);
        }

        private Bitmap readPixels(GLES20FramebufferObject framebuffer) {
            final int width = framebuffer.getWidth();
            final int height = framebuffer.getHeight();
            final ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            framebuffer.bind();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            buffer.rewind();
            // The framebuffer holds the image top row first, as a Bitmap does.
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            return bitmap;
        }
    }
}
