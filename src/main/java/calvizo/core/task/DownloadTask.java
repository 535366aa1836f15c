/*
 * Loads a result for the URI passed as the task's first argument, on the background thread. It
 * checks the cache first and, on a miss, downloads the bytes with HttpClientUtil. Subclasses turn
 * those bytes into a Result through getContent, and a non-null result is stored under the URI for
 * maxAge. A download failure leaves a null result, keeps the exception in mException, and sets no
 * cache entry. Listeners and maxAge are configured through the setters or the chaining
 * with-methods, which must run before the task executes.
 */
package calvizo.core.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.InterruptedIOException;

import calvizo.core.cache.Cache;
import calvizo.core.cache.MemoryCache;
import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.HttpClientUtil;

/**
 * Download Task
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public abstract class DownloadTask<Progress, Result> extends AsyncTask<String, Progress, Result> implements Cloneable {

    public interface OnLoadListener<T> {
        void onLoad(T data);
    }

    public interface OnLoadErrorListener {
        void onLoadError(String uri, Exception e);
    }
    
    public interface OnLoadCacheListener<T> {
        void onCacheLoad(T data);
    }
    
    /**
     * Evaluates to 21,600,000, the lifetime passed to cache.set for every stored entry unless
     * withMaxAge replaces it.
     */
    private static final int DEFAULT_CACHE_MAX_AGE = 6 * 60 * 60 * 1000; //6h
    
    protected String mUri;
    
    protected OnLoadListener<Result> mOnLoadListener;
    protected OnLoadErrorListener mOnLoadErrorListener;
    protected OnLoadCacheListener<Result> mOnLoadCacheListener;
    
    protected Cache<Result> cache;
    protected long maxAge = DEFAULT_CACHE_MAX_AGE;
    
    /**
     * Holds the R2SystemException caught in getData, or stays null when the data came from the
     * cache or downloaded without error.
     */
    protected Exception mException;
    /**
     * Becomes true only on a cache hit in getData and is never reset, so it describes the single
     * load this instance performs.
     */
    protected boolean mFromCache = false;

    
    /**
     * A null cache falls back to a new MemoryCache created for this task instance.
     */
    public DownloadTask(Cache<Result> cache) {
        if (cache == null) {
            this.cache = new MemoryCache<Result>();
        }
        else {
            this.cache = cache;
        }
    }

    public void setOnLoadListener(OnLoadListener<Result> onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public void setOnLoadErrorListener(OnLoadErrorListener onLoadErrorListener) {
        mOnLoadErrorListener = onLoadErrorListener;
    }

    public void setOnLoadCacheListener(OnLoadCacheListener<Result> onLoadCacheListener) {
        mOnLoadCacheListener = onLoadCacheListener;
    }
    
    /**
     * Each with-method returns this, so configuration can be chained before execute.
     */
    public DownloadTask<Progress, Result> withOnLoadListener(OnLoadListener<Result> onLoadListener) {
        this.setOnLoadListener(onLoadListener);
        return this;
    }

    public DownloadTask<Progress, Result> withOnLoadErrorListener(OnLoadErrorListener onLoadErrorListener) {
        this.setOnLoadErrorListener(onLoadErrorListener);
        return this;
    }

    public DownloadTask<Progress, Result> withOnLoadCacheListener(OnLoadCacheListener<Result> onLoadCacheListener) {
        this.setOnLoadCacheListener(onLoadCacheListener);
        return this;
    }
    
    public DownloadTask<Progress, Result> withMaxAge(long maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    @Override
    protected Result doInBackground(String... params) {
        // Only the first argument is used, and calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        mUri = params[0];
        return getData(mUri);
    }

    protected Result getData(String uri) {
        Result data;

        data = cache.get(uri);
        // A cached value short-circuits the download, and no expiry check happens here beyond what
        // cache.get does.
        if (data != null) {
            mFromCache = true;
        }
        else {
            try {
                byte[] buf = HttpClientUtil.getContentAsBytes(uri);
                data = getContent(buf);
                // A null from getContent is not cached, so the next load for the same URI
                // downloads again.
                if (data != null) {
                    cache.set(uri, data, maxAge);
                }
            }
            catch (R2SystemException e) {
                mException = e;
                // Interruptions are not logged, so cancelled downloads stay quiet even in debug
                // builds.
                if (ConfigUtil.isDebug() &&
                        !(e.getCause() instanceof InterruptedException) &&
                        !(e.getCause() instanceof InterruptedIOException))
                    Log.w("r2core", e);
                data = null;
            }
        }

        return data;
    }

    /**
     * Converts the downloaded bytes into the result; returning null means nothing is cached for
     * the URI.
     */
    protected abstract Result getContent(byte[] buf);

    @Override
    public Object clone() {
        Log.e("r2core", "Not supported.");
        return null;
    }

}
