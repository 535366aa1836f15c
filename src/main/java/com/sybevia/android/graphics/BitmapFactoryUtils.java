package com.sybevia.android.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bounded bitmap decoding: images are subsampled on decoding so that they fit a size, and a decode that runs out of
 * memory is tried again at half the size.
 */
public final class BitmapFactoryUtils {

    private static final Logger LOG = LoggerFactory.getLogger(BitmapFactoryUtils.class);

    private BitmapFactoryUtils() {
    }

    /**
     * Decodes the file so that its longer side is at most maxSize.
     * @param exact false: subsample only (by a power of two, so the longer side may end up to half of maxSize);
     *        true: subsample to the smallest size not below maxSize, then scale the rest of the way, so the longer
     *        side is maxSize exactly (an image already within maxSize is left as it is).
     * @return the bitmap, or null when the file can't be decoded.
     */
    public static Bitmap decodeFile(String path, int maxSize, boolean exact) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        final int size = Math.max(opts.outWidth, opts.outHeight);
        if (size <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (exact) {
            while (size / (sampleSize * 2) >= maxSize) {
                sampleSize *= 2;
            }
        } else {
            sampleSize = sampleSizeWithin(size, maxSize);
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            LOG.warn("out of memory decoding {} at 1/{}", path, sampleSize, e);
            return null;
        }
        if (bitmap != null && exact) {
            final int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > maxSize) {
                final int width = Math.max(1, Math.round(bitmap.getWidth() * (float) maxSize / longer));
                final int height = Math.max(1, Math.round(bitmap.getHeight() * (float) maxSize / longer));
                final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
        }
        return bitmap;
    }

    /**
     * The power-of-two subsampling that brings a longer side of size down to at most maxSize.
     */
    public static int sampleSizeWithin(int size, int maxSize) {
        int sampleSize = 1;
        while (size / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes a resource subsampled by inSampleSize; on OutOfMemoryError it tries again at twice the subsampling,
     * up to maxRetry times in all.
     * @param inSampleSize the subsampling (0 or 1: none).
     * @param retry the number of tries made so far (0 from a caller).
     * @param maxRetry the number of tries again allowed after an OutOfMemoryError.
     * @return the bitmap, or null when it can't be decoded (or memory runs out every time).
     */
    public static Bitmap decodeResource(Resources res, int resId, int inSampleSize, int retry, int maxRetry) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = Math.max(1, inSampleSize);
        try {
            return BitmapFactory.decodeResource(res, resId, opts);
        } catch (OutOfMemoryError e) {
            if (retry >= maxRetry) {
                LOG.warn("out of memory decoding resource 0x{} at 1/{}", Integer.toHexString(resId),
                        opts.inSampleSize, e);
                return null;
            }
            return decodeResource(res, resId, opts.inSampleSize * 2, retry + 1, maxRetry);
        }
    }
}
