package jp.co.solnevan.android.apps.nyalancamera.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * {@link ZoomState} に従って写真を拡大・移動して表示するビューです。
 *
 * 倍率 1 で写真は中央の正方形（{@link SquareOverlayView} と同じ、短い辺を一辺とする領域）を覆い、
 * パン位置の点がビューの中心に来ます。
 */
public final class ZoomableImageView extends View implements Observer {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mRectDst = new RectF();
    private Bitmap mBitmap;
    private ZoomState mZoomState;

    public ZoomableImageView(final Context context) {
        super(context);
    }

    public ZoomableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImage(final Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setZoomState(final ZoomState zoomState) {
        if (mZoomState != null) {
            mZoomState.deleteObserver(this);
        }
        mZoomState = zoomState;
        mZoomState.addObserver(this);
        invalidate();
    }

    @Override
    public void update(final Observable observable, final Object data) {
        invalidate();
    }

    /**
     * 現在の倍率と位置で写真を描きます（ビュー座標）。正方形の領域を切り出すには、
     * 呼び出し側がその左上へ canvas を移動しておきます。
     */
    public void capture(final Canvas canvas) {
        if (mBitmap == null || mZoomState == null) {
            return;
        }
        final int bw = mBitmap.getWidth();
        final int bh = mBitmap.getHeight();
        final int size = Math.min(getWidth(), getHeight());
        // At zoom 1 the shorter side of the photo spans the square.
        final float scale = mZoomState.getZoom() * Math.max((float) size / bw, (float) size / bh);
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        mRectDst.left = cx - mZoomState.getPanX() * bw * scale;
        mRectDst.top = cy - mZoomState.getPanY() * bh * scale;
        mRectDst.right = mRectDst.left + bw * scale;
        mRectDst.bottom = mRectDst.top + bh * scale;
        canvas.drawBitmap(mBitmap, null, mRectDst, mPaint);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        capture(canvas);
    }
}
