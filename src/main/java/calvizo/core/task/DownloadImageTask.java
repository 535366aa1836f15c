package calvizo.core.task;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.InterruptedIOException;

import calvizo.core.cache.FileCache;
import calvizo.core.cache.ImageCache;
import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.HttpClientUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads an image into an {@link ImageCache}, keyed by URI and maximum width, and hands it to the listeners:
 * onLoad for a download, onCacheLoad for a cache hit, onLoadError when nothing could be had.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class DownloadImageTask extends DownloadTask<Integer, FileCache.BitmapCacheEntry> {

    private static final Logger LOG = LoggerFactory.getLogger(DownloadImageTask.class);

    /**
     * Converts the image on its way into the cache (onPreCache, background thread) and on its way to the screen
     * (onPreShow, UI thread).
     */
    public static class ImageCacheListener {

        private final int mMaxImageWidth;

        /**
         * @param maxImageWidth wider images are scaled down to this width; 0 or less for no limit.
         */
        public ImageCacheListener(int maxImageWidth) {
            mMaxImageWidth = maxImageWidth;
        }

        /**
         * Decodes the downloaded bytes, subsampled and scaled to at most the maximum width.
         * @return the bitmap to cache, or null when the bytes are no image.
         */
        public Bitmap onPreCache(byte[] data) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            if (opts.outWidth <= 0) {
                return null;
            }
            int sampleSize = 1;
            if (mMaxImageWidth > 0) {
                while (opts.outWidth / (sampleSize * 2) >= mMaxImageWidth) {
                    sampleSize *= 2;
                }
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            if (bitmap != null && mMaxImageWidth > 0 && bitmap.getWidth() > mMaxImageWidth) {
                int height = Math.max(1, bitmap.getHeight() * mMaxImageWidth / bitmap.getWidth());
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mMaxImageWidth, height, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        }

        /**
         * @return the bitmap to show; this one shows it as it is.
         */
        public Bitmap onPreShow(Bitmap bitmap) {
            return bitmap;
        }
    }

    private static final int DEFAULT_QUALITY = 100;

    private final ImageCache mImageCache;
    private final int mMaxImageWidth;
    private final boolean mUsePreferredConfig;
    private ImageCacheListener mImageCacheListener;

    public DownloadImageTask(ImageCache cache, int maxImageWidth, boolean usePreferredConfig,
            OnLoadListener<FileCache.BitmapCacheEntry> onLoadListener, OnLoadErrorListener onLoadErrorListener,
            OnLoadCacheListener<FileCache.BitmapCacheEntry> onLoadCacheListener) {
        super(cache);
        mImageCache = cache;
        mMaxImageWidth = maxImageWidth;
        mUsePreferredConfig = usePreferredConfig;
        mOnLoadListener = onLoadListener;
        mOnLoadErrorListener = onLoadErrorListener;
        mOnLoadCacheListener = onLoadCacheListener;
        mImageCacheListener = new ImageCacheListener(maxImageWidth);
    }

    /**
     * @param listener the converter to use; null keeps the default one.
     */
    public DownloadImageTask withImageCacheListener(ImageCacheListener listener) {
        if (listener != null) {
            mImageCacheListener = listener;
        }
        return this;
    }

    @Override
    protected FileCache.BitmapCacheEntry getData(String uri) {
        String key = ImageCache.createKey(uri, mMaxImageWidth);
        FileCache.BitmapCacheEntry entry = mImageCache.get(key, mUsePreferredConfig);
        if (entry != null) {
            mFromCache = true;
            return entry;
        }
        try {
            entry = getContent(HttpClientUtil.getContentAsBytes(uri));
            if (entry != null) {
                cache.set(key, entry, maxAge);
            }
        } catch (R2SystemException e) {
            mException = e;
            if (ConfigUtil.isDebug() &&
                    !(e.getCause() instanceof InterruptedException) &&
                    !(e.getCause() instanceof InterruptedIOException))
                LOG.warn("download failed: {}", uri, e);
            entry = null;
        }
        return entry;
    }

    @Override
    protected FileCache.BitmapCacheEntry getContent(byte[] buf) {
        Bitmap bitmap = mImageCacheListener.onPreCache(buf);
        if (bitmap == null) {
            return null;
        }
        FileCache.BitmapCacheEntry entry = new FileCache.BitmapCacheEntry();
        entry.mBitmap = bitmap;
        entry.mQuality = DEFAULT_QUALITY;
        entry.mCompressFormat = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        return entry;
    }

    @Override
    protected void onPostExecute(FileCache.BitmapCacheEntry result) {
        if (result == null) {
            if (mOnLoadErrorListener != null) {
                mOnLoadErrorListener.onLoadError(mUri, mException);
            }
            return;
        }
        Bitmap shown = mImageCacheListener.onPreShow(result.mBitmap);
        if (shown != result.mBitmap) {
            FileCache.BitmapCacheEntry copy = new FileCache.BitmapCacheEntry();
            copy.mBitmap = shown;
            copy.mQuality = result.mQuality;
            copy.mCompressFormat = result.mCompressFormat;
            result = copy;
        }
        if (mFromCache) {
            if (mOnLoadCacheListener != null) {
                mOnLoadCacheListener.onCacheLoad(result);
            }
        } else if (mOnLoadListener != null) {
            mOnLoadListener.onLoad(result);
        }
    }
}
