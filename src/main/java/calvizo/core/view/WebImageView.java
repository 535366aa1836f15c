/*
 * A FrameLayout that stacks an ImageView under a centered progress view and fills the image from a
 * URI. show() clears the current image and looks the URI up in a cache shared by every instance.
 * On a hit it shows the image at once; on a miss it starts a download task through a task runner.
 * The task reports back through an OnDownloadImageListener, which calls setResultImage, or shows
 * the default image on error. mTask and mIsDisplayed record whether a load is running or done, and
 * onVisibilityChanged uses them to call show() when the view becomes visible.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.concurrent.RejectedExecutionException;

import calvizo.core.cache.Cache;
import calvizo.core.cache.FileCache;
import calvizo.core.cache.ImageCache;
import calvizo.core.cache.MemoryCache;
import calvizo.core.task.AsyncTaskRunner;
import calvizo.core.task.AsyncTaskRunnerFactory;
import calvizo.core.task.DownloadTask;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.DisplayUtil;
import calvizo.core.util.StringUtil;
import calvizo.core.util.ViewUtil;

/**
 * Webから画像を取得するImageView
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class WebImageView extends FrameLayout {

	public static final boolean DEFAULT_USE_PREFERRED_CONFIG = true;
	/**
	 * 60 * 60 * 6 * 1000 = 21,600,000 ms, which fits in an int and is widened to long when it is
	 * assigned to mMaxAge.
	 */
	public static final int DEFAULT_MAX_CACHE_AGE = (60 * 60 * 6) * 1000; // 6 hours
	public static final int DEFAULT_IMAGE_QUALITY = 100;

	/**
	 * It is shared by all instances and read outside the lock in getDefaultCache, so it is
	 * volatile for the double-checked creation there.
	 */
	private static volatile ImageCache sDefaultCache;
	private static final Object sLockObj = new Object();

	/**
	 * 0 means there is no default image, so showDefaultImage just clears the ImageView.
	 */
	int mDefaultImageId = 0;
	@Deprecated
	Bitmap.CompressFormat mCompressFormat;
	@Deprecated
    int mQuality;;
	long mMaxAge = DEFAULT_MAX_CACHE_AGE;
	/**
	 * This is set when an image or the default is shown and cleared by clearImage;
	 * onVisibilityChanged calls show() again only while it is false.
	 */
	boolean mIsDisplayed = false;
	/**
	 * Both flags are read by createImageView, so they must be loaded before the ImageView is
	 * built; extendable wins when both are true.
	 */
	boolean mIsExtendable = false;
	boolean mHasShadowImage = false;
	/**
	 * WebImageViewDownloadImageTask compares this with the URI it was started for, so a result for
	 * an older URI is dropped.
	 */
	String mUri;
	private ImageCache mCache;

	private boolean mUsePreferredConfig = DEFAULT_USE_PREFERRED_CONFIG;
	ImageView mImageView;
	View mProgressView;
	calvizo.core.task.DownloadImageTask.ImageCacheListener mImageCacheListener;
	/**
	 * This also goes into the cache key and the task; initMaxImageWidth caps it at the larger
	 * screen side.
	 */
	protected int mMaxImageWidth;
	@Deprecated
	protected int maxImageWidth;
	/**
	 * It is left at 0 by the constructor without attributes, and 0 is View.VISIBLE, so that view
	 * starts with its progress shown.
	 */
	int mProgressVisibility;

	private OnDownloadImageListener mOnDownloadImageListener;
	private OnLoadListener mOnLoadListener;
	private OnLoadErrorListener mOnLoadErrorListener;
	private OnTransitionListener mOnTransitionListener;
	/**
	 * This is non-null while a download is running; setResultImage, onLoadError and clearImage
	 * reset it to null.
	 */
	WebImageViewDownloadImageTask mTask;

	/**
	 * Without attributes loadAttrs is skipped, so the compress format stays null, quality stays 0
	 * and a plain ImageView is used; the cache is set here because loadAttrs would otherwise set
	 * it.
	 */
	public WebImageView(Context context) {
		super(context);
		mImageView = new ImageView(context);
		mCache = WebImageView.getDefaultCache(context);
		init(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// loadAttrs must run before createImageView, which reads the extendable and shadow flags
		// it sets.
		loadAttrs(context, attrs);
		mImageView = createImageView(context, attrs, 0);
		init(context);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttrs(context, attrs);
		mImageView = createImageView(context, attrs, defStyle);
		init(context);
	}

	/**
	 * ImageViewを生成するメソッド.<br>
	 * サブクラスでオーバライドした場合、エクステンドしたImageViewを利用することが出来る
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * @return ImageView
	 */
	protected ImageView createImageView(Context context, AttributeSet attrs, int defStyle) {
		// With extendable and hasShadowImage both true, the result is an ExtendableImageView; the
		// shadow flag counts only when extendable is false.
		return mIsExtendable ? new ExtendableImageView(context, attrs, defStyle)
				: (mHasShadowImage ? new ShadowImageView(context, attrs, defStyle) : new ImageView(context, attrs, defStyle));
	}

	/**
	 * デフォルトCacheの取得
	 * 
	 * @param context
	 * @return Cache
	 */
	public static ImageCache getDefaultCache(Context context) {
		// This is double-checked locking: the unlocked test skips the lock once the cache exists,
		// and the locked test stops two threads from both creating one.
		if (sDefaultCache == null) {
			synchronized (sLockObj) {
				if (sDefaultCache == null) {
					// The application context is used so the shared cache does not hold the
					// context of whichever view asked first.
					sDefaultCache = new ImageCache(context.getApplicationContext());
				}
			}
		}
		return sDefaultCache;
	}

	/**
	 * XMLの属性情報をロード
	 * 
	 * @param context
	 * @param attrs
	 */
	protected void loadAttrs(Context context, AttributeSet attrs) {
		// Any value other than "png", including a missing attribute, gives JPEG.
		String compressFormat = attrs.getAttributeValue(null, "compressFormat");
		if ("png".equals(compressFormat)) {
			mCompressFormat = Bitmap.CompressFormat.PNG;
		} else {
			mCompressFormat = Bitmap.CompressFormat.JPEG;
		}
		mQuality = attrs.getAttributeIntValue(null, "quality", DEFAULT_IMAGE_QUALITY);
		mCache = WebImageView.getDefaultCache(context);
		mIsExtendable = attrs.getAttributeBooleanValue(null, "extendable", false);
		mHasShadowImage = ViewUtil.getAttributeBoolean(getResources(), attrs, null, "hasShadowImage", false);
		// The default is the current field value, which is still 0 here, so with no attribute
		// initMaxImageWidth falls back to the screen size.
		mMaxImageWidth = attrs.getAttributeIntValue(null, "maxImageWidth", mMaxImageWidth);
        maxImageWidth = mMaxImageWidth;
        mUsePreferredConfig = attrs.getAttributeBooleanValue(null, "usePreferredConfig", mUsePreferredConfig);

		// Progress
		int progressResId = attrs.getAttributeResourceValue(null, "progressResId", 0);
		// When this is given, an ImageView with this resource replaces the ProgressBar that init
		// would otherwise create, and setResultImage can use its drawable as the start of a
		// transition.
		if (progressResId != 0) { 
			ImageView progressImageView = new ImageView(context);
			progressImageView.setImageResource(progressResId);
			mProgressView = progressImageView;
		}
		String visibility = attrs.getAttributeValue(null, "progressVisibility");
		// Only "gone" and "visible" are recognised; anything else, or no attribute, gives
		// INVISIBLE.
		if ("gone".equals(visibility)) {
			mProgressVisibility = View.GONE;
		} else if ("visible".equals(visibility)) {
			mProgressVisibility = View.VISIBLE;
		} else {
			mProgressVisibility = View.INVISIBLE;
		}
	}

	/**
	 * MaxImageWidthのロード<br>
	 * 画面の縦横の大きい方を上限とする
	 * @param context
	 */
	protected void initMaxImageWidth(Context context) {
		// For example, real height 1920 and width 1080 give 1920; a configured 800 then gives 800,
		// while 0 keeps 1920.
		int machineHeight = DisplayUtil.getDisplayRealHeight(context);
		int machinewidth = DisplayUtil.getDisplayWidth(context);
		int maxCacheWidth;
		maxCacheWidth = Math.max(machineHeight, machinewidth);
		if (mMaxImageWidth > 0) {
			maxCacheWidth = Math.min(maxCacheWidth, mMaxImageWidth);
		}
		mMaxImageWidth = maxCacheWidth;
		maxImageWidth = mMaxImageWidth;

		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "Max image width :" + mMaxImageWidth);
		}
	}

	/**
	 * 初期化メソッド
	 * @param context
	 */
	protected void init(Context context) {
		// It is null here unless loadAttrs built one from progressResId.
		if (mProgressView == null) {
			mProgressView = new ProgressBar(context);
		}
		mProgressView.setVisibility(mProgressVisibility);
		FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		pbParams.gravity = Gravity.CENTER;
		mProgressView.setLayoutParams(pbParams);

		FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams(ivParams);

		// The image is added first so the progress view is drawn above it.
		addView(mImageView);
		addView(mProgressView);
		mOnDownloadImageListener = new OnDownloadImageListener(this);
		// This runs last and clamps any attribute width, whereas setMaxImageWidth called later is
		// not clamped.
		initMaxImageWidth(context);
	}

	/**
	 * 画像を読み込むタスクを実行
	 * @throws RejectedExecutionException 
	 */
	protected void runDownloadImageTask() throws RejectedExecutionException {
		//リスナーの指定
		mTask = (WebImageViewDownloadImageTask)new WebImageViewDownloadImageTask(mCache, mUsePreferredConfig, mMaxImageWidth, mOnDownloadImageListener)
		.withImageCacheListener(mImageCacheListener)
		.withMaxAge(mMaxAge);
		// The URI is the task's only parameter; a RejectedExecutionException from start goes up to
		// show(), which handles the retry.
		AsyncTaskRunner<String, Integer, FileCache.BitmapCacheEntry> taskRunner = AsyncTaskRunnerFactory.newAsyncTaskRunner(mTask);
		taskRunner.start(new String[]{mUri});
	}

	/**
	 * 指定のURLからBitmapを取得し<br>
	 * ImageViewに設定する
	 */
	public void show() {
		//画像をクリア
		clearImage();
		//DefaultImageの設定
		if (mUri == null) {
			// With no URI, marking the view displayed stops onVisibilityChanged from calling
			// show() over and over.
			showDefaultImage();
			mIsDisplayed = true;
		} else {
			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "WebImageView#show uri:" + mUri + " usePreferredConfig:" + Boolean.toString(mUsePreferredConfig));
			}
			//キャッシュを取得
			FileCache.BitmapCacheEntry entry = mCache.get(ImageCache.createKey(mUri, mMaxImageWidth), mUsePreferredConfig);
			// The lookup key is built from both the URI and mMaxImageWidth, so a width change
			// looks up a different key.
			if (entry != null) {
				// The cache holds the bitmap before onPreShow, so a hit is converted as a download is.
				Bitmap bitmap = mImageCacheListener == null ? entry.mBitmap : mImageCacheListener.onPreShow(entry.mBitmap);
				// true marks a cache hit, so setResultImage plays no transition.
				setResultImage(bitmap, true);
				mIsDisplayed = true;
				if (mOnLoadListener != null) {
					mOnLoadListener.onLoad(bitmap);
				}
			} else {
				// The progress view is made visible only on a cache miss.
				mProgressView.setVisibility(View.VISIBLE);
				try{
					// If the runner rejects the task, it is tried once more on a new thread after
					// one second; a second failure is logged only in debug builds.
					runDownloadImageTask();
				} catch (RejectedExecutionException e2){
					/**
					 * 実行を拒否された場合は、新しいスレッドで1秒待ってからrunDownloadImageTaskを再呼び出しする
					 */
					Runnable runner = new Runnable() {
						public void run() {
							try{
								// An interrupt is ignored, so the retry simply runs sooner.
								Thread.sleep(1000);
							}catch(InterruptedException e){

							}
							try{
								runDownloadImageTask();
							} catch (Exception e1){
								if (ConfigUtil.isDebug()) {
									Log.w("r2core",
											"show image retry error", e1);
								}
							}
						};
					};
					try{
						Thread runnerThread = new Thread(runner);
						runnerThread.start();
					} catch(Exception e1){
						if (ConfigUtil.isDebug()) {
							Log.w("r2core",
									"show image retry error", e1);
						}
					}
				}
			}
		}
	}

	/**
	 * A null result shows the default image and leaves mIsDisplayed as it was, which after show()
	 * is false, so a later visibility change can try again.
	 */
	void setResultImage(Bitmap result, boolean useCache) {
		if (result == null) {
			showDefaultImage();
		} else {
			// A transition runs only for a fresh download with a transition listener set; a cache
			// hit is shown at once.
			if (mOnTransitionListener != null && !useCache && mProgressView != null) {
				Drawable drawable;
				// An ImageView progress view gives its drawable directly; any other view, such as
				// the ProgressBar, is snapshotted through its drawing cache.
				if (mProgressView instanceof ImageView) {
					drawable = ((ImageView)mProgressView).getDrawable();
				} else {
                    mProgressView.setDrawingCacheEnabled(true);
					drawable = new BitmapDrawable(getResources(), mProgressView.getDrawingCache());
				}

				// With no starting drawable there is nothing to fade from, so the bitmap is set
				// plainly.
				if (drawable == null) {
					mImageView.setImageBitmap(result);
				} else {
					mImageView.setImageDrawable(mOnTransitionListener.onTransition(drawable, new BitmapDrawable(getContext().getResources(), result)));
				}
			} else {
				mImageView.setImageBitmap(result);
			}
			mIsDisplayed = true;
		}
		// Both branches end by clearing the task and hiding the progress view, which is what lets
		// onVisibilityChanged start a new load.
		mTask = null;
		mProgressView.setVisibility(View.INVISIBLE);
	}

	/**
	 * デフォルトイメージを設定
	 */
	protected void showDefaultImage() {
		// With no default resource, the image is cleared and the progress view's visibility is
		// left as it is.
		if (mDefaultImageId == 0) {
			mImageView.setImageBitmap(null);
		} else {
			try {
				mImageView.setImageDrawable(getResources().getDrawable(mDefaultImageId));
				// The progress view is hidden only when the default resource was set.
				if (mProgressView.getVisibility() != View.INVISIBLE) {
					mProgressView.setVisibility(View.INVISIBLE);
				}
			} catch (Resources.NotFoundException e) {
				mImageView.setImageBitmap(null);
				if (ConfigUtil.isDebug()) {
					Log.w("r2core", "showDefaultImage.NotFoundException", e);
				}
			}
		}
	}

	/**
	 * クリアー.
	 */
	protected void clearImage() {
		// Any running task is cancelled with interrupt allowed, and mIsDisplayed is reset so the
		// next show() or visibility change loads again.
		mImageView.setImageBitmap(null);
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mIsDisplayed = false;
	}

	/**
	 * 画像取得用URLの指定
	 * @param uri 画像取得用URL
	 */
	public void setUri(String uri) {
		// This does not start a load; call show() or let a visibility change do it.
		mUri = uri;
	}

	/**
	 * 画像取得用URLの取得
	 * @return 指定してある画像取得用URL
	 */
	public String getUri() {
		return mUri;
	}

	/**
	 * デフォルト画像の指定
	 * @param defaultImageId 取得用画像
	 */
	public void setDefaultImageId(int defaultImageId) {
		mDefaultImageId = defaultImageId;
	}

	/**
	 * キャッシュの有効時間の設定<br>
	 * デフォルトは6時間
	 * @param maxAge ミリ秒単位での有効時間
	 */
	public void setMaxAge(long maxAge) {
		// The value is in milliseconds and applies only to tasks started after the call.
		mMaxAge = maxAge;
	}

	/**
	 * 画像として読み込む最大幅を指定する.
	 * @param maxImageWidth 画像幅
	 */
	public void setMaxImageWidth(int maxImageWidth) {
		// This skips the screen clamp in initMaxImageWidth and changes the cache key that show()
		// uses next.
		mMaxImageWidth = maxImageWidth;
		this.maxImageWidth = mMaxImageWidth;
	}

	/**
	 * 画像の幅を取得する.
	 * @return mMaxImageWidth
	 */
	public int getMaxImageWidth() {
		return mMaxImageWidth;
	}

	@Deprecated
	public Cache<Bitmap> getCache() {
		// This returns a new, empty MemoryCache on each call, not the cache the view reads from.
		return new MemoryCache<Bitmap>();
	}

	/**
	 * 表示状態が変更された.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// show() runs only when the view becomes visible, nothing is displayed yet and no task is
		// running.
		if (visibility == View.VISIBLE && !mIsDisplayed && mTask == null) {
			show();
		}
	}

	/**
	 * 内部のImageViewを取得する.
	 */
	public ImageView getImageView() {
		return mImageView;
	}

	@Deprecated
	public void setImageConverter(ImageConverter imageConverter) {
		// ImageConverter extends ImageCacheListener, so the converter simply becomes the cache
		// listener.
		setImageCacheListener(imageConverter);
	}

	/**
	 * ImageCacheListenerを設定.
	 * @param imageCacheListener
	 */
	public void setImageCacheListener(calvizo.core.task.DownloadImageTask.ImageCacheListener imageCacheListener) {
		mImageCacheListener = imageCacheListener;
	}

	public void setProgressDrawable(Drawable d) {
		// This has no effect when progressResId replaced the ProgressBar with an ImageView.
		if (mProgressView instanceof ProgressBar) {
			((ProgressBar)mProgressView).setProgressDrawable(d);
		}
	}

	@Deprecated
	public void setTransitionListener(TransitionListener listener) {
		mOnTransitionListener = listener;
	}

	public void setOnTransitionListener(OnTransitionListener listener) {
		mOnTransitionListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	@Deprecated
	public void setOnErrorListener(OnLoadErrorListener listener) {
		setOnLoadErrorListener(listener);
	}

	public void setOnLoadErrorListener(OnLoadErrorListener listener) {
		mOnLoadErrorListener = listener;
	}

	/**
	 * 読込が完了したタイミングで呼び出されるリスナー
	 */
	public interface OnLoadListener {
		public void onLoad(Bitmap bitmap);
	}

	/**
	 * 読込がエラーになった場合に呼び出されるリスナー
	 */
	public interface OnLoadErrorListener {
		public void onLoadError(String uri, Exception e);
	}

	/**
	 * 読込が完了して、表示するときに呼び出される.
	 */
	public interface OnTransitionListener {
		/**
		 * from is the progress view's drawable or snapshot and to wraps the downloaded bitmap; the
		 * returned drawable is set on the ImageView.
		 */
		Drawable onTransition(Drawable from, Drawable to);
	}

	@Deprecated
	public interface TransitionListener extends OnTransitionListener {
	}

	private static class WebImageViewDownloadImageTask extends calvizo.core.task.DownloadImageTask {
		/**
		 * @param cache
		 * @param usePreferredConfig 
		 * @param maxImageWidth 
		 * @param onDownloadImageListener 
		 */
		private WebImageViewDownloadImageTask(ImageCache cache,
				boolean usePreferredConfig, int maxImageWidth,
				OnDownloadImageListener onDownloadImageListener) {
			// One listener object serves as the load, error and cache callback.
			super(cache, maxImageWidth, usePreferredConfig, onDownloadImageListener, onDownloadImageListener, onDownloadImageListener);
		}
		@Override
		protected void onPostExecute(FileCache.BitmapCacheEntry result) {
			// The owning view is reached through the listener held as mOnLoadListener; if setUri
			// has changed the view's URI since the task started, the result is not shown.
			String webImageViewUri = ((OnDownloadImageListener)mOnLoadListener).mWebImageView.mUri;
			//表示対象のURIと一致する場合のみ結果を反映する
			if (StringUtil.equals(webImageViewUri, mUri)) {
				super.onPostExecute(result);
			}
		}
	}

	private static class OnDownloadImageListener implements DownloadTask.OnLoadListener<FileCache.BitmapCacheEntry>,
			DownloadTask.OnLoadErrorListener, DownloadTask.OnLoadCacheListener<FileCache.BitmapCacheEntry> {
		private final WebImageView mWebImageView;

		private OnDownloadImageListener(WebImageView webImageView) {
			mWebImageView = webImageView;
		}

		@Override
		public void onLoad(FileCache.BitmapCacheEntry result) {
			// false marks a fresh download, so setResultImage may play the transition.
			mWebImageView.setResultImage(result.mBitmap, false);
			if (mWebImageView.mOnLoadListener != null) {
				mWebImageView.mOnLoadListener.onLoad(result.mBitmap);
			}
		}

		@Override
		public void onLoadError(String uri, Exception e) {
			// As after a load, the task is cleared and the progress view hidden, so a later
			// visibility change can try again.
			mWebImageView.mTask = null;
			mWebImageView.mProgressView.setVisibility(View.INVISIBLE);
			mWebImageView.showDefaultImage();
			if (mWebImageView.mOnLoadErrorListener != null) {
				mWebImageView.mOnLoadErrorListener.onLoadError(uri, e);
			}
		}

		@Override
		public void onCacheLoad(FileCache.BitmapCacheEntry result) {
			// This is a cache hit found by the task itself, so no transition is played.
			mWebImageView.setResultImage(result.mBitmap, true);
			if (mWebImageView.mOnLoadListener != null) {
				mWebImageView.mOnLoadListener.onLoad(result.mBitmap);
			}
		}
	}

	/**
	 * DownloadImageTaskのExtendクラス
	 * ImageCacheListenerに移譲すること
	 * 
	 */
	@Deprecated
	public static class DownloadImageTask extends calvizo.core.task.DownloadTask<Integer, FileCache.BitmapCacheEntry> {
		/**
		 * Each downloaded image is stored with this format and quality, and getContent decodes the
		 * bytes through mImageConverter.
		 */
		protected Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
		protected int mQuality = DEFAULT_IMAGE_QUALITY;
		protected WebImageView mWebImageView;
		protected ImageConverter mImageConverter;

		public DownloadImageTask(Cache<FileCache.BitmapCacheEntry> cache) {
			super(cache);
		}

		public DownloadImageTask(Cache<FileCache.BitmapCacheEntry> cache, WebImageView v) {
			this(cache);
			maxAge = v.mMaxAge;
			mWebImageView = v;
			// When the view has a cache listener, it must be an ImageConverter for this cast to
			// succeed.
			if (v.mImageCacheListener == null) {
				mImageConverter = new ImageConverter(v);
			} else {
				mImageConverter = (ImageConverter)v.mImageCacheListener;
			}
			mCompressFormat = v.mCompressFormat;
			mQuality = v.mQuality;
		}

		public DownloadImageTask withWebImageView(WebImageView v) {
			mWebImageView = v;
			return this;
		}

		public DownloadImageTask withImageConverter(ImageConverter imageConverter) {
			mImageConverter = imageConverter;
			return this;
		}

		@Override
		public DownloadImageTask withMaxAge(long age) {
			maxAge = age;
			return this;
		}

		public DownloadImageTask withCompressFormat(Bitmap.CompressFormat compressFormat) {
			mCompressFormat = compressFormat;
			return this;
		}

		public DownloadImageTask withQuality(int quality) {
			mQuality = quality;
			return this;
		}

		@Override
		protected void onPostExecute(FileCache.BitmapCacheEntry result) {
			// A null result reaches onPreShow as a null bitmap; if the converter returns null,
			// setResultImage shows the default image.
			Bitmap bitmap = mImageConverter.onPreShow(result == null ? null : result.mBitmap);
			if (mWebImageView != null) {
				mWebImageView.setResultImage(bitmap, false);
			}
		}

		@Override
		protected FileCache.BitmapCacheEntry getContent(byte[] data) {
			// A null bitmap from the converter yields a null entry instead of an empty one.
			Bitmap bitmap = mImageConverter.onPreCache(data);
			FileCache.BitmapCacheEntry entry;
			if (bitmap == null) {
				entry = null;
			} else {
				entry = new FileCache.BitmapCacheEntry();
				entry.mBitmap = bitmap;
				entry.mQuality = mQuality;
				entry.mCompressFormat = mCompressFormat;
			}
			return entry;
		}

		@Override
		public Object clone() {
			// The clone is a new task on the same cache with every setting copied through the
			// with-methods.
			return new DownloadImageTask(cache)
			.withWebImageView(mWebImageView)
			.withImageConverter(mImageConverter)
			.withMaxAge(maxAge)
			.withCompressFormat(mCompressFormat)
			.withQuality(mQuality);
		}
	}

	@Deprecated
	public static class ImageConverter extends calvizo.core.task.DownloadImageTask.ImageCacheListener {
		public ImageConverter(int maxImageWidth) {
			super(maxImageWidth);
		}
		
		public ImageConverter(WebImageView web) {
			// The view's width is read once here, so later setMaxImageWidth calls do not reach
			// this converter.
			this(web.mMaxImageWidth);
		}
	}
}
