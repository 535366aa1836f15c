package calvizo.core.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Bitmap cache in memory and on disk (the app's cache folder). Keys come from {@link #createKey}, so the same image
 * loaded for two widths is kept twice.
 */
public class ImageCache extends FileCache {

    private final MemoryCache<BitmapCacheEntry> mMemoryCache = new MemoryCache<BitmapCacheEntry>();

    public ImageCache(Context context) {
        super(new File(context.getCacheDir(), "calvizo_image_cache"));
    }

    public static String createKey(String uri, int maxImageWidth) {
        return uri + "#" + maxImageWidth;
    }

    @Override
    public BitmapCacheEntry get(String key) {
        return get(key, false);
    }

    /**
     * @param usePreferredConfig true to decode a JPEG entry read from disk as RGB_565 (half the memory; JPEG has no
     *        alpha), false for the decoder's default.
     */
    public BitmapCacheEntry get(String key, boolean usePreferredConfig) {
        BitmapCacheEntry entry = mMemoryCache.get(key);
        if (entry != null && entry.mBitmap != null && !entry.mBitmap.isRecycled()) {
            return entry;
        }
        entry = load(key, usePreferredConfig ? Bitmap.Config.RGB_565 : null);
        if (entry != null && usePreferredConfig && entry.mCompressFormat != Bitmap.CompressFormat.JPEG) {
            // Only JPEG entries may lose the alpha channel: read the others again with the default config.
            entry = load(key, null);
        }
        return entry;
    }

    @Override
    public void set(String key, BitmapCacheEntry value, long maxAge) {
        mMemoryCache.set(key, value, maxAge);
        super.set(key, value, maxAge);
    }
}
