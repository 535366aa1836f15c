package jp.co.solnevan.android.apps.nyalancamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 加工画面の写真（GL のプレビュー）を入れる正方形の枠です。幅に合わせて高さを決めます。
 */
public final class Preview extends FrameLayout {

    public Preview(final Context context) {
        super(context);
    }

    public Preview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int square = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(square, square);
    }
}
