/*
 * Process-wide helper that sends page views and events to a Google Analytics tracker. getInstance
 * lazily builds one instance, which keeps the application context, the default tracker and a
 * random UUID read from default shared preferences or generated and stored on first run.
 * trackEvent and trackPageView each launch a new AsyncTask so the send happens off the calling
 * thread, and send failures are logged, never thrown. trackDoneEvent turns a chosen filter view id
 * and an optional frame into one or two trackEvent calls, and trackUuidEvent sends the stored UUID
 * as the event label.
 */
package jp.co.solnevan.android.apps.nyalancamera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.UUID;

import jp.co.solnevan.android.apps.nyalancamera.adapter.PhotoFrameAdapter;

/**
 * GoogleAnalytics への送信をまとめたクラス。
 */
public final class AnalyticsUtils {
    private static final String UUID_KEY = "uuid";

    private static final String TAG = "AnalyticsUtils";

    private static AnalyticsUtils sInstance;

    /**
     * Synchronized so concurrent first calls create one instance; the context of the first call is
     * the one used, and later contexts are ignored.
     */
    public static synchronized AnalyticsUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils(context);
        }

        return sInstance;
    }

    private final Tracker mTracker;
    private final Context mApplicationContext;
    private final String mUuid;

    private AnalyticsUtils(Context context) {
        // Keeping the application context means the static instance does not hold on to an
        // Activity passed in.
        mApplicationContext = context.getApplicationContext();
        mTracker = GoogleAnalytics.getInstance(context).getDefaultTracker();

        Log.d(TAG, "Initializing Analytics");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);

        // A missing or empty stored value both count as first run: a new random UUID is generated
        // and committed synchronously before use, so later constructions read the same value back.
        String uuid = preferences.getString(UUID_KEY, null);
        if (TextUtils.isEmpty(uuid)) {
            Log.d(TAG, "Analytics firstRun");
            uuid = UUID.randomUUID().toString();

            preferences.edit().putString(UUID_KEY, uuid).commit();
        }

        mUuid = uuid;
    }

    public void trackPageView(final String path) {
        // Every call creates and executes a fresh AsyncTask, so the send runs on a background
        // thread and the method returns immediately.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    mTracker.sendView(path);
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Analytics trackPageView: " + path);
                    }
                } catch (Exception e) {
                    // Failures are only logged, and only when WARN logging is enabled for the tag,
                    // so a failed send is silent to the caller.
                    if (Log.isLoggable(TAG, Log.WARN)) {
                        Log.w(TAG, "Analytics trackPageView error: " + path, e);
                    }
                }
                return null;
            }

        }.execute();
    }

    public void trackEvent(final String category, final String action, final String label, final int value) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The int value is widened to long for the tracker call; every caller in this
                    // class passes 1.
                    mTracker.sendEvent(category, action, label, (long)value);
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Analytics trackEvent: " + category + " / " + action + " / " + label + " / " + value);
                    }
                } catch (Exception e) {
                    if (Log.isLoggable(TAG, Log.WARN)) {
                        Log.w(TAG, "Analytics trackEvent error: " + category + " / " + action + " / " + label + " / "
                                + value, e);
                    }
                }
                return null;
            }

        }.execute();
    }

    public void trackPageView(Activity activity) {
        // Uses the activity's simple class name as the page path, so an activity class named
        // MainActivity is reported as MainActivity.
        trackPageView(activity.getClass().getSimpleName());
    }

    /**
     * 画像確定時に、適用したフィルタとフレームのイベントを送信する。
     *
     * @param effectMode 選択されたフィルタの R.id
     * @param frame      PhotoFrame（なければ null）
     */
    public void trackDoneEvent(final String category, final int effectMode, final PhotoFrameAdapter.PhotoFrame frame) {
        String label;
        // Maps the filter view id to a fixed label; any id not listed here falls to the default
        // label.
        switch (effectMode) {
        case R.id.filter_sunny:
            label = "快晴";
            break;
        case R.id.filter_cloudy:
            label = "曇り";
            break;
        case R.id.filter_dawn:
            label = "朝霧";
            break;
        case R.id.filter_sunset:
            label = "夕焼け";
            break;
        case R.id.filter_sepia:
            label = "セピア";
            break;
        case R.id.filter_memory:
            label = "思い出";
            break;
        case R.id.filter_monochrome:
            label = "モノクロ";
            break;
        case R.id.filter_mosaic:
            label = "モザイク";
            break;
        case R.id.pictam_filter_telescope:
            label = "Telescope";
            break;
        case R.id.pictam_filter_matsuri:
            label = "MATSURI";
            break;
        case R.id.pictam_filter_calm:
            label = "calm";
            break;
        case R.id.pictam_filter_nostalgia:
            label = "Nostalgia";
            break;
        case R.id.pictam_filter_fuzz:
            label = "fuzz";
            break;
        case R.id.pictam_filter_orange_pekoe:
            label = "orange pekoe";
            break;
        default:
            label = "オリジナル";
        }
        // getInstance returns this same singleton, so both events go through this object's
        // tracker; the filter event is always sent, the frame event only for a non-null frame.
        AnalyticsUtils.getInstance(mApplicationContext).trackEvent(category, "filter", label, 1);

        // フレームはそのラベルをそのまま送信する
        if (frame != null) {
            AnalyticsUtils.getInstance(mApplicationContext).trackEvent(category, "frame", frame.mLabel, 1);
        }

    }

    public void trackUuidEvent(String category, String action) {
        // The stored UUID becomes the label, so these events carry the same label across runs as
        // long as the preference is kept.
        trackEvent(category, action, mUuid, 1);
    }

}
