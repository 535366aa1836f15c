/*
 * Gives an ImageView the same press feedback: its image, not its background, is dimmed on down and
 * cleared on up, cancel or an outside touch, and the event is always passed on.
 */
package jp.co.solnevan.android.apps.nyalancamera.ui.view;

import android.graphics.LightingColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * {@link ImageView} をタッチした際に暗くなるように見せる {@link android.view.View.OnTouchListener}
 * 実装です。明るい画像は暗くなるような画像処理をします。
 */
public final class ImageViewOnTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The view must be an ImageView; any other view fails the casts below with a
        // ClassCastException.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 画像のフィルタを変更して、暗くなったように見せる
            ((ImageView) v).setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            // 画像のフィルタを戻す
            ((ImageView) v).clearColorFilter();
            break;
        }

        // イベントは消費しない
        return false;
    }
}
