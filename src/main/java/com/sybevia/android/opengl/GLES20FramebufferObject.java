/*
 * Renders offscreen into an RGBA texture: setup makes a framebuffer and a texture of the given
 * size, attaches the texture as colour attachment 0, checks completeness and restores whatever
 * framebuffer was bound before. bind then directs drawing into it, and getTexName gives the
 * texture for sampling. release deletes both names and zeroes every field, and setup calls it
 * first, so calling setup again replaces the old objects at the new size.
 */
package com.sybevia.android.opengl;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

/**
 * An offscreen RGBA target: a framebuffer with a texture as its colour buffer, so that what one shader draws is the
 * next one's input. GL thread only.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20FramebufferObject {

    private int mWidth;
    private int mHeight;
    private int mFramebufferName;
    private int mTexName;

    /**
     * (Re)creates the framebuffer and its texture at the given size.
     */
    public void setup(int width, int height) {
        // Deletes any objects from an earlier setup; on the first call both names are 0, which the
        // GL delete calls ignore.
        release();
        mWidth = width;
        mHeight = height;

        final int[] names = new int[1];
        GLES20.glGenFramebuffers(1, names, 0);
        mFramebufferName = names[0];
        GLES20.glGenTextures(1, names, 0);
        mTexName = names[0];

        // Saves the binding current on entry, so setup leaves the caller's framebuffer bound
        // rather than this one.
        final int[] saved = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, saved, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data allocates storage with undefined contents; linear filtering without mipmaps
        // and clamping to edge keep the texture usable at sizes that are not powers of two in ES
        // 2.0.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferName);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                mTexName, 0);
        final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, saved[0]);
        // On an incomplete status the objects are deleted and the size zeroed before throwing,
        // leaving the object as if never set up.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            release();
            throw new IllegalStateException("Failed to initialize framebuffer object " + status);
        }
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferName);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getTexName() {
        return mTexName;
    }

    /**
     * Both names are 0 afterwards, so a second release only passes 0 to the delete calls.
     */
    public void release() {
        GLES20.glDeleteFramebuffers(1, new int[] { mFramebufferName }, 0);
        mFramebufferName = 0;
        GLES20.glDeleteTextures(1, new int[] { mTexName }, 0);
        mTexName = 0;
        mWidth = 0;
        mHeight = 0;
    }
}
