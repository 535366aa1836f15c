/*
 * Dims everything outside a centered square and outlines that square, for the capture screen.
 * onSizeChanged recomputes the square whenever the view is resized and onDraw reads it, so the
 * rect stays empty until the first layout. Each constructor sets the same half-transparent black
 * and anti-aliased paint, then calls init to style the outline.
 */
package jp.co.solnevan.android.apps.nyalancamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import jp.co.solnevan.android.apps.nyalancamera.R;

/**
 * 撮影画面に表示されるオーバーレイです。
 * 中央の正方形領域はオーバーレイされません。
 */
public final class SquareOverlayView extends View {
    /** 指定された正方形の領域 **/
    private final Rect mSquareRect = new Rect();
    /** 区切り線を描くためのもの **/
    private final Paint mSquareRectPaint;
    /** 背景要素の色 **/
    private final int mBackgroundColor;

    public SquareOverlayView(final Context context) {
        super(context);

        mBackgroundColor = Color.parseColor("#80000000");
        mSquareRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.init();
    }

    public SquareOverlayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mBackgroundColor = Color.parseColor("#80000000");
        mSquareRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.init();
    }

    public SquareOverlayView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mBackgroundColor = Color.parseColor("#80000000");
        mSquareRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.init();
    }

    /**
     * コンストラクタからのみ呼ばれる
     */
    private void init() {
        // ペイント設定
        mSquareRectPaint.setColor(Color.WHITE);
        mSquareRectPaint.setStyle(Paint.Style.STROKE);
        mSquareRectPaint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke width is read in pixels from a dimension resource.
        mSquareRectPaint.setStrokeWidth(this.getResources().getDimensionPixelSize(R.dimen.capture_rect_stroke_width));
    }

    /**
     * 指定された正方形の領域を取得します。
     * 
     * @return mSquareRect
     */
    public Rect getSquareRect() {
        // Returns the live rect, not a copy, so callers see later resizes and any change they make
        // alters what onDraw paints.
        return mSquareRect;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final int size;
        // The square's side is the shorter view edge.
        size = Math.min(w, h);

        // 指定する正方形の寸法
        final int rectW, rectH;
        rectW = size;
        rectH = size;

        // 指定する正方形の位置を決定するかたちになります
        // 画面が横に長い場合にはその中心を使用します。逆に画面が縦に長い場合は、その逆です。
        if (w * rectH > h * rectW) { // 画面が横に長い
            // Example: w=1920, h=1080 gives width 1080, left 420 and right 1500, over the full
            // height.
            final int width = rectW * h / rectH;
            mSquareRect.left = (w - width) / 2;
            mSquareRect.top = 0;
            mSquareRect.right = (w + width) / 2;
            mSquareRect.bottom = h;
        } else { // 画面が縦に長い
            // Example: w=1080, h=1920 gives height 1080, top 420 and bottom 1500, over the full
            // width; a square view also lands here.
            final int height = rectH * w / rectW;
            mSquareRect.left = 0;
            mSquareRect.top = (h - height) / 2;
            mSquareRect.right = w;
            mSquareRect.bottom = (h + height) / 2;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // 指定の領域を除外してクリップさせる
        canvas.save();
        // DIFFERENCE removes the square from the clip, so drawColor covers only the border area;
        // save/restore keep that clip off the outline drawn next.
        canvas.clipRect(mSquareRect, Region.Op.DIFFERENCE);

        // clipされた任意の領域のみ色づけ
        canvas.drawColor(mBackgroundColor);
        canvas.restore();

        // 区切り線の描画
        canvas.save();
        // The outline is drawn unclipped, over the square's edge.
        canvas.drawRect(mSquareRect, mSquareRectPaint);
        canvas.restore();
    }
}
