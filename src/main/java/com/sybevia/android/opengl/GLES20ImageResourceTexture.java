package com.sybevia.android.opengl;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Build;

import com.sybevia.android.graphics.BitmapFactoryUtils;

/**
 * OpenGL ES 2.0 Image Texture.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20ImageResourceTexture extends GLES20ImageTexture {

    private final Resources mResources;

    private final int mResId;

    private final boolean mAutoClose;

    /**
     * Create a GLES20ImageResourceTexture.
     * @param res Specify the Resources to be referred to.
     * @param resId Specifies the ID of the image resource to be used for the texture.
     */
    public GLES20ImageResourceTexture(Resources res, int resId) {
        this(res, resId, true);
    }

    /**
     * Create a GLES20ImageResourceTexture.
     * @param res Specify the Resources to be referred to.
     * @param resId Specifies the ID of the image resource to be used for the texture.
     * @param autoClose true to release the resource in finalize() method.
     */
    public GLES20ImageResourceTexture(Resources res, int resId, boolean autoClose) {
        mResources = res;
        mResId = resId;
        mAutoClose = autoClose;
    }

    /**
     * Returns whether the resource is automatically released.
     * @return true if the resource is automatically released.
     */
    public boolean isAutoClose() {
        return mAutoClose;
    }

    /**
     * Initialize the texture.
     */
    @Override
    public void setup() {
        // Needs a current GL context, so setup() must run on the GL thread.
        final int[] maxTextureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only pass reads the image size without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mResources, mResId, opts);

        final int size = Math.max(opts.outWidth, opts.outHeight);
        // Dimensions are -1 when the bounds decode fails; then no subsampling. A 4096 image with a
        // 2048 limit gives inSampleSize 2.
        if (size != -1 && size > maxTextureSize[0])
            opts.inSampleSize = Integer.highestOneBit((size - 1) / maxTextureSize[0]) << 1;

        opts.inJustDecodeBounds = false;
        opts.inDither = true;
        final Bitmap bitmap = BitmapFactoryUtils.decodeResource(mResources, mResId, opts.inSampleSize, 0, 2);
        try {
            attachToTexture(bitmap);
        } finally {
            // The bitmap is recycled once attachToTexture returns or throws, and may be null if
            // decoding failed.
            if (bitmap != null)
                bitmap.recycle();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // dispose() runs only with autoClose; super.finalize() runs either way.
            if (mAutoClose)
                dispose();
        } finally {
            super.finalize();
        }
    }

    /**
     * Release the resource.
     */
    public void dispose() { }

};
