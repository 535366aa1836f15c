package calvizo.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws a soft drop shadow under its bitmap.
 */
public class ShadowImageView extends ImageView {

    private static final float SHADOW_RADIUS = 4f;
    private static final float SHADOW_OFFSET = 3f;
    private static final int SHADOW_COLOR = 0x80000000;

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Shadow layers are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mShadowPaint.setColor(Color.BLACK);
        mShadowPaint.setShadowLayer(SHADOW_RADIUS, SHADOW_OFFSET, SHADOW_OFFSET, SHADOW_COLOR);
        int pad = (int) Math.ceil(SHADOW_RADIUS + SHADOW_OFFSET);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + pad, getPaddingBottom() + pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // The bitmap's alpha shape, filled black, casts the shadow under the image drawn next.
                Bitmap alpha = bitmap.extractAlpha();
                int saveCount = canvas.save();
                canvas.translate(getPaddingLeft(), getPaddingTop());
                if (getImageMatrix() != null) {
                    canvas.concat(getImageMatrix());
                }
                canvas.drawBitmap(alpha, 0, 0, mShadowPaint);
                canvas.restoreToCount(saveCount);
                alpha.recycle();
            }
        }
        super.onDraw(canvas);
    }
}
