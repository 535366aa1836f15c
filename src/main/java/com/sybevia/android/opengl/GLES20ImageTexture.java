package com.sybevia.android.opengl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;

/**
 * A texture made from an image; subclasses say in {@link Texture#setup()} where the image comes from and hand it to
 * {@link #attachToTexture(Bitmap)}. GL thread only, but for the constructors.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public abstract class GLES20ImageTexture implements Texture {

    private int mTexName;
    private int mWidth;
    private int mHeight;

    protected GLES20ImageTexture() {
    }

    /**
     * Uploads bitmap into a new GL_TEXTURE_2D (linear filtering, edges clamped) in the current context. A null
     * bitmap (the image could not be decoded) leaves no texture: name, width and height 0.
     */
    protected void attachToTexture(Bitmap bitmap) {
        mTexName = 0;
        mWidth = 0;
        mHeight = 0;
        if (bitmap == null) {
            return;
        }
        final int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        mTexName = names[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
    }

    @Override
    public int getTexName() {
        return mTexName;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * Deletes the GL texture.
     */
    @Override
    public void release() {
        if (mTexName != 0) {
            GLES20.glDeleteTextures(1, new int[] { mTexName }, 0);
            mTexName = 0;
        }
        mWidth = 0;
        mHeight = 0;
    }
}
