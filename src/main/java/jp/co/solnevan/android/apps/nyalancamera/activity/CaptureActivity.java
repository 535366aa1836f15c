/*
 * Shows the image named by the Intent's URI in a zoomable view beneath a square overlay, and on OK
 * renders whatever lies inside the square into a new bitmap for the edit screen. The image is
 * decoded down-sampled to a bound set by the longer side of the raw display. The touch listener
 * and the view share one ZoomState: gestures change it, and the view draws from it. onDestroy
 * detaches the listener, removes the state's observers, and then recycles the decoded image.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.sybevia.android.graphics.BitmapFactoryUtils;
import com.sybevia.android.media.MediaContentUtils;
import com.sybevia.android.view.DisplayHelperFactory;

import java.io.IOException;
import java.io.InputStream;

import jp.co.solnevan.android.apps.nyalancamera.AnalyticsUtils;
import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.co.solnevan.android.apps.nyalancamera.ui.view.SquareOverlayView;
import jp.co.solnevan.android.apps.nyalancamera.ui.view.ZoomListener;
import jp.co.solnevan.android.apps.nyalancamera.ui.view.ZoomState;
import jp.co.solnevan.android.apps.nyalancamera.ui.view.ZoomableImageView;

/**
 * CaptureActivity.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class CaptureActivity extends Activity {

    /**
     * Owned by this activity and recycled in onDestroy.
     */
    private Bitmap mBitmap;
    private ZoomState mZoomState;

    private View mCancelButton;
    private View mOkButton;
    private ZoomableImageView mPhotoView;
    private ZoomListener mZoomListener;
    private SquareOverlayView mSquareRectView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        mZoomState = new ZoomState();
        mZoomListener = new ZoomListener();
        // Both the listener and the view must hold this same state before touches arrive, or
        // gestures would not move the image.
        mZoomListener.setZoomState(mZoomState);

        mPhotoView = (ZoomableImageView) findViewById(R.id.preview);
        mPhotoView.setZoomState(mZoomState);
        mPhotoView.setOnTouchListener(mZoomListener);

        mSquareRectView = (SquareOverlayView) findViewById(R.id.capture);

        mCancelButton = findViewById(android.R.id.button1);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        mOkButton = findViewById(android.R.id.button2);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                usePhoto();
            }
        });

        // Decoding runs on the main thread during onCreate; an IOException becomes an
        // IllegalStateException and ends the activity.
        loadBitmap(getIntent());

        mPhotoView.setImage(mBitmap);

        AnalyticsUtils.getInstance(getApplicationContext()).trackPageView(this);
    }

    private void loadBitmap(final Intent intent) {
        final Uri uri = intent.getData();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mBitmap = loadBitmapKitKat(getApplicationContext(), uri);
            } else {
                mBitmap = loadBitmap(getApplicationContext(), uri);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Bitmap loadBitmapKitKat(final Context context, final Uri uri) throws IOException {
        final ContentResolver resolver = context.getContentResolver();
        // Asks the resolver to keep read access to the document's URI beyond this activity.
        resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Decoded with the same screen-size bound used on older versions.
        final Point screenSize = DisplayHelperFactory.newDisplayHelper(context).getRawDisplaySize();
        // The bound is the longer display side, e.g. 1920 for a 1080x1920 screen.
        return decodeStreamBounded(resolver, uri, Math.max(screenSize.x, screenSize.y));
    }

    /**
     * Two passes: the first, with inJustDecodeBounds, only fills outWidth and outHeight; the
     * second decodes pixels with a sample size taken from the image's longer side and maxSize,
     * where a value of 2 would halve each dimension.
     */
    private static Bitmap decodeStreamBounded(final ContentResolver resolver, final Uri uri, final int maxSize)
            throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inJustDecodeBounds = false;
        // Resets the flag; otherwise the second pass would also return no pixels.
        options.inSampleSize = BitmapFactoryUtils.sampleSizeWithin(Math.max(options.outWidth, options.outHeight), maxSize);
        in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static Bitmap loadBitmap(final Context context, final Uri uri) throws IOException {
        // Before KitKat the URI is turned into a file name and decoded from that path.
        final String filename = MediaContentUtils.newInstance(context).getFilename(uri);

        final Point screenSize = DisplayHelperFactory.newDisplayHelper(context).getRawDisplaySize();
        return BitmapFactoryUtils.decodeFile(filename, Math.max(screenSize.x, screenSize.y), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // usePhoto disables OK, so it becomes tappable again on return from the edit screen.
        mOkButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener first stops touches from changing the state while it is torn
        // down.
        mPhotoView.setOnTouchListener(null);

        mZoomState.deleteObservers();

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        super.onDestroy();
    }

    /*
     * 画像を選択します。
     */
    void usePhoto() {
        // Disabling OK before the work stops a double tap from capturing and launching the edit
        // screen twice.
        mOkButton.setEnabled(false);
        final Bitmap bitmap = capture();
        ActivityUtils.newInstance(this).goEffect(bitmap);
        // goEffect has already written the bitmap to a file before returning, so it can be
        // recycled here.
        bitmap.recycle();
    }

    private Bitmap capture() {
        final Rect captureRect = mSquareRectView.getSquareRect();

        // The output is exactly the square's size, e.g. a 720x720 bitmap for a 720-pixel square.
        final Bitmap bitmap = Bitmap.createBitmap(
                captureRect.width(), captureRect.height(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bitmap);
        // Shifting by minus the square's corner makes the view's point (left, top) land at (0, 0);
        // with top = 300, a row at y = 300 is drawn at y = 0, and anything outside the bitmap is
        // clipped.
        canvas.translate(-captureRect.left, -captureRect.top);
        mPhotoView.capture(canvas);

        return bitmap;
    }

}
