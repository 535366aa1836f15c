package com.sybevia.android.opengl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * A texture made from a Bitmap, which it keeps (to upload it again into a new GL context) until disposed.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20ImageBitmapTexture extends GLES20ImageTexture {

    private Bitmap mBitmap;

    private final boolean mAutoClose;

    /**
     * @param bitmap the image; null gives an empty texture.
     * @param autoClose true to dispose of the bitmap in finalize().
     */
    public GLES20ImageBitmapTexture(Bitmap bitmap, boolean autoClose) {
        mBitmap = bitmap;
        mAutoClose = autoClose;
    }

    public boolean isAutoClose() {
        return mAutoClose;
    }

    /**
     * Uploads the bitmap (GL thread).
     */
    @Override
    public void setup() {
        attachToTexture(mBitmap != null && !mBitmap.isRecycled() ? mBitmap : null);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mAutoClose)
                dispose();
        } finally {
            super.finalize();
        }
    }

    /**
     * Recycles the bitmap; the GL texture goes with release() or with its context.
     */
    public void dispose() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
