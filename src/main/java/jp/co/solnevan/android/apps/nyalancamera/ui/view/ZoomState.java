package jp.co.solnevan.android.apps.nyalancamera.ui.view;

import java.util.Observable;

/**
 * 写真のズーム倍率とパン位置を保持します。
 *
 * パン位置は画像の幅・高さに対する割合で、表示領域の中心に来る画像上の点です（0.5 で中央）。
 * 倍率 1 で画像が正方形の領域をちょうど覆います。値を変えると setChanged され、
 * notifyObservers で {@link ZoomableImageView} に伝わります。
 */
public final class ZoomState extends Observable {
    private float mZoom = 1f;
    private float mPanX = 0.5f;
    private float mPanY = 0.5f;

    public float getZoom() {
        return mZoom;
    }

    public void setZoom(final float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }

    public float getPanX() {
        return mPanX;
    }

    public void setPanX(final float panX) {
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public float getPanY() {
        return mPanY;
    }

    public void setPanY(final float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }
}
