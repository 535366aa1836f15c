/*
 * Darkens a view's background while a finger is down and restores it on release, cancel or an
 * outside touch. Moves leave the filter in place, and the listener never consumes the event, so
 * the view's own click handling still runs.
 */
package jp.co.solnevan.android.apps.nyalancamera.ui.view;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

 public final class BackgroundOnTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The LightingColorFilter(0xFFCCCCCC, 0) below multiplies each color channel by
            // 0xCC/0xFF, so 255 becomes 204. A view without a background is skipped.
            final Drawable bg = v.getBackground();
            if (bg != null) {
                // 背景画像のフィルタを変更して、暗くなったように見せる
                bg.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            final Drawable bg1 = v.getBackground();
            if (bg1 != null) {
                // 背景画像のフィルタを戻す
                bg1.clearColorFilter();
            }
            break;
        }

        // イベントは消費しない
        return false;
    }
}
