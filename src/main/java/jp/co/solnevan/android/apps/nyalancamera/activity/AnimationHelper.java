/*
 * Shows and hides two panels of one Activity with animations, and keeps them from both being
 * opened through the switch methods. Each panel's flag follows the last animation that finished:
 * its show listener sets it true, and its hide listener sets it false and makes the view GONE.
 * While an animation is still running, the flag keeps its old value. Every method and listener
 * locks on the helper instance. The constructor force-hides both panels with zero-length
 * animations, so both start GONE with their flags false.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.solnevan.android.apps.nyalancamera.R;

/**
 * AnimationHelper.
 */
final class AnimationHelper {

    final View mEffectPanel;
    final View mFramePanel;

    /**
     * True only once the show animation has ended; a second show call during that animation
     * therefore restarts it.
     */
    boolean mShownEffectPanel;
    boolean mShownFramePanel;

    private final Context mAppContext;

    public AnimationHelper(final Activity activity) {
        mAppContext = activity.getApplicationContext();
        mEffectPanel = activity.findViewById(R.id.effects);
        mFramePanel = activity.findViewById(R.id.frames);

        // force is required here because both flags start false, and a plain hide would be skipped
        // and leave the layout's own visibility in place.
        hideFramePanel(true, true);
        hideEffectPanel(true, true);
    }

    public boolean isShownEffectPanel() {
        synchronized (this) {
            return mShownEffectPanel;
        }
    }

    /**
     * Opening one panel closes the other, but only if the other's flag is already true, so a frame
     * panel still fading in is left as it is.
     */
    public void switchEffectPanel() {
        synchronized (this) {
            if (mShownEffectPanel) {
                hideEffectPanel();
            } else {
                showEffectPanel();
                if (mShownFramePanel) {
                    hideFramePanel();
                }
            }
        }
    }

    public void showEffectPanel() {
        synchronized (this) {
            if (!mShownEffectPanel) {
                Animation animation = AnimationUtils.loadAnimation(mAppContext, R.anim.bottom_up_out);
                // Fill-after keeps the final transform once the animation stops, so the panel
                // stays where the animation left it.
                animation.setFillAfter(true);
                animation.setAnimationListener(mShowEffectPanelAnimationListener);
                // Any animation still on the panel, such as a running hide, is dropped before the
                // new one starts.
                mEffectPanel.clearAnimation();
                // The view must be made visible first: the hide listener leaves it GONE, and a
                // GONE view does not draw its animation.
                mEffectPanel.setVisibility(View.VISIBLE);
                mEffectPanel.startAnimation(animation);
            }
        }
    }
    private final Animation.AnimationListener mShowEffectPanelAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {}
        @Override
        public void onAnimationRepeat(final Animation animation) {}
        @Override
        public void onAnimationEnd(final Animation animation) {
            synchronized (AnimationHelper.this) {
                mShownEffectPanel = true;
            }
        }
    };

    public void hideEffectPanel() {
        synchronized (this) {
            hideEffectPanel(false, false);
        }
    }

    /**
     * noanimation sets a zero duration so the hide finishes almost at once; force runs the hide
     * even while the flag is false, as in the constructor.
     */
    public void hideEffectPanel(boolean noanimation, boolean force) {
        synchronized (this) {
            if (mShownEffectPanel || force) {
                Animation animation = AnimationUtils.loadAnimation(mAppContext, R.anim.bottom_up_in);
                if (noanimation) {
                    animation.setDuration(0);
                }
                animation.setFillAfter(true);
                animation.setAnimationListener(mHideEffectPanelAnimationListener);
                mEffectPanel.clearAnimation();
                mEffectPanel.startAnimation(animation);
            }
        }
    }
    private final Animation.AnimationListener mHideEffectPanelAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {}
        @Override
        public void onAnimationRepeat(final Animation animation) {}
        @Override
        public void onAnimationEnd(final Animation animation) {
            synchronized (AnimationHelper.this) {
                // The filled-after transform is cleared before GONE, so the next show starts from
                // the view's own layout.
                mEffectPanel.clearAnimation();
                mEffectPanel.setVisibility(View.GONE);
                mShownEffectPanel = false;
            }
        }
    };

    public boolean isShownFramePanel() {
        synchronized (this) {
            return mShownFramePanel;
        }
    }

    /**
     * Mirrors switchEffectPanel, with the effect panel closed only when its flag is already true.
     */
    public void switchFramePanel() {
        synchronized (this) {
            if (mShownFramePanel) {
                hideFramePanel();
            } else {
                showFramePanel();
                if (mShownEffectPanel) {
                    hideEffectPanel();
                }
            }
        }
    }

    public void showFramePanel() {
        synchronized (this) {
            if (!mShownFramePanel) {
                // Uses the platform fade_in and fade_out animations, unlike the effect panel's app
                // resources.
                Animation animation = AnimationUtils.loadAnimation(mAppContext, android.R.anim.fade_in);
                animation.setFillAfter(true);
                animation.setAnimationListener(mShowFramePanelAnimationListener);
                mFramePanel.clearAnimation();
                mFramePanel.setVisibility(View.VISIBLE);
                mFramePanel.startAnimation(animation);
            }
        }
    }
    private final Animation.AnimationListener mShowFramePanelAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {}
        @Override
        public void onAnimationRepeat(final Animation animation) {}
        @Override
        public void onAnimationEnd(final Animation animation) {
            synchronized (AnimationHelper.this) {
                mShownFramePanel = true;
            }
        }
    };

    public void hideFramePanel() {
        synchronized (this) {
            hideFramePanel(false, false);
        }
    }

    public void hideFramePanel(boolean noanimation, boolean force) {
        synchronized (this) {
            // As with the effect panel, nothing happens when the flag is false unless force is
            // set.
            if (mShownFramePanel || force) {
                Animation animation = AnimationUtils.loadAnimation(mAppContext, android.R.anim.fade_out);
                if (noanimation) {
                    animation.setDuration(0);
                }
                animation.setFillAfter(true);
                animation.setAnimationListener(mHideFramePanelAnimationListener);
                mFramePanel.clearAnimation();
                mFramePanel.startAnimation(animation);
            }
        }
    }
    private final Animation.AnimationListener mHideFramePanelAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {}
        @Override
        public void onAnimationRepeat(final Animation animation) {}
        @Override
        public void onAnimationEnd(final Animation animation) {
            synchronized (AnimationHelper.this) {
                mFramePanel.clearAnimation();
                mFramePanel.setVisibility(View.GONE);
                mShownFramePanel = false;
            }
        }
    };

}
