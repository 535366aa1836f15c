/*
 * Turns touches on a view into zoom and pan updates on a shared ZoomState. Each event picks the
 * mode from the pointer count. Two or more fingers scale the zoom by how far the first two
 * pointers have spread since the last pointer went down; one finger shifts the pan by the drag as
 * a fraction of the view size. setZoomState must be called before the first up or move event, and
 * every event is consumed so later moves keep arriving.
 */
package jp.co.solnevan.android.apps.nyalancamera.ui.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * ピンチでのズームとドラッグでのパンを検出する {@link View.OnTouchListener} の実装です。
 */
public final class ZoomListener implements View.OnTouchListener {
    private enum Mode {
        PAN, ZOOM
    }

    private Mode mMode = Mode.ZOOM;
    private float mX, mY, mStartSpacing;
    /**
     * Zoom at the start of the current pinch, refreshed from ZoomState on each up so the next
     * pinch continues from it.
     */
    private float mZoom = 1f;
    private ZoomState mZoomState;

    public void setZoomState(ZoomState zoomState) {
        mZoomState = zoomState;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() > 1) {
            mMode = Mode.ZOOM;
        } else {
            mMode = Mode.PAN;
        }
        int pointerIndex = getPointerIndex(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN: {
            mX = event.getX(pointerIndex);
            mY = event.getY(pointerIndex);
            if (event.getPointerCount() > 1) {
                // Spacing when the latest pointer went down; later pinch ratios are measured
                // against it.
                mStartSpacing = calculate(event);
            }
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP: {
            mZoom = mZoomState.getZoom();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);
            if (mMode == Mode.ZOOM) {
                // Example: base zoom 1.0, spacing 100 px at the start and 150 px now gives zoom
                // 1.5.
                mZoomState.setZoom(mZoom * calculate(event) / mStartSpacing);
                mZoomState.notifyObservers();
            } else {
                // Subtracting moves the pan opposite to the finger. A jump of more than a tenth of
                // the view, such as when another finger lifts, is ignored, yet the position below
                // is still updated.
                float newRelativeX = (x - mX) / v.getWidth();
                float newRelativeY = (y - mY) / v.getHeight();
                // 移動量がビューサイズの1割以下の場合のみパンする
                if (Math.abs(newRelativeX) <= 0.1F && Math.abs(newRelativeY) <= 0.1F) {
                    mZoomState.setPanX(mZoomState.getPanX() - newRelativeX);
                    mZoomState.setPanY(mZoomState.getPanY() - newRelativeY);
                    mZoomState.notifyObservers();
                }
            }
            // The latest point is always recorded, so the next move measures from here.
            mX = x;
            mY = y;
            break;
        }
        }
        return true;
    }

    /**
     * Euclidean distance between pointers 0 and 1; the event needs at least two pointers.
     */
    private static float calculate(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    private static int getPointerIndex(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            // The upper action bits hold the index of the pointer that went down or up; other
            // actions use pointer 0.
            return event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        default:
            return 0;
        }
    }
}
