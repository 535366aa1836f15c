/*
 * Shows a full-screen splash image and decides, from values kept in shared preferences, whether
 * the app may open. If the app is already marked stopped, or a saved stop time has passed, only
 * the stop message is shown and OK closes the screen. Otherwise it starts a settings request in
 * the background, whose callback saves the alert message, the stop message and the stop time. A
 * handler loop then polls for an alert message until a fixed count of ticks runs out and moves on.
 * finish() sets the loop counter negative so the loop ends.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Date;

import jp.co.solnevan.android.apps.nyalancamera.AnalyticsUtils;
import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.co.solnevan.android.apps.nyalancamera.jws.JwsTask;
import jp.co.solnevan.android.apps.nyalancamera.util.SharedPreferencesUtils;
import jp.co.solnevan.android.apps.nyalancamera.ws.AppSettingsJwsHandler;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class LaunchActivity extends Activity {

	/**
	 * With the first tick posted at once and each later tick 500 ms apart, the eighth tick runs at
	 * about 3500 ms and opens the next screen.
	 */
	private static final int REPEAT = 8;
	private static final long INTERVAL = 500L;
	
	private ImageView mImageView;
	private JwsTask<AppSettingsJwsHandler> mJwsTask;
    
	/**
	 * Counts finished ticks; -1 is set by finish() to stop the loop.
	 */
	private int mWaitCount;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// UI
		mImageView = new ImageView(this);
		mImageView.setBackgroundColor(Color.BLACK);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setImageResource(R.drawable.splash);
    	setContentView(mImageView);
    	
		// check app status
		if (isAppStopped() || checkAppStopped()) {
			showStopDialog();
		} else {
			// wait
			fetchAppSettings();
			
			// handler
			mWaitCount = 0;
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// The alert is read on every tick, so a message saved by the settings callback
					// during the wait still shows; no further tick is posted and the user's OK
					// moves on.
					// A negative count means finish() ran, so the loop stops without showing the
					// alert or opening another screen.
					if (mWaitCount < 0) return;
					if (isExistsAlert()) {
						showAlertDialog();
					} else {
				    	// Trace: the first tick raises the count from 0 to 1 and posts again. The
				    	// tick that raises it to 8 calls goNextActivity() instead.
				    	mWaitCount++;
						if (mWaitCount < REPEAT) {
							handler.postDelayed(this, INTERVAL);
						} else {
					    	goNextActivity();
						}
					}
				}
			};
	    	handler.post(runnable);
	    	
	    	AnalyticsUtils.getInstance(getApplicationContext()).trackPageView(this);
	    	
	    	String name = getIntent().getStringExtra("notification_frame_label");
	    	if (!TextUtils.isEmpty(name)) {
	    		AnalyticsUtils.getInstance(getApplicationContext()).trackEvent("push", "open", name, 1);
	    	}
		}
    }

    @Override
    public void finish() {
    	// Must be set before super.finish() so a tick already queued sees the negative value and
    	// returns.
    	mWaitCount = -1;
    	super.finish();
    }
    
	private boolean isAppStopped() {
		return SharedPreferencesUtils.isAppStopped(this);
	}
	
	/**
	 * Compares the saved stop time with the clock. Once it has passed, the stopped flag is saved
	 * so that later launches stop through isAppStopped() without this comparison. A missing stop
	 * time gives false.
	 */
	private boolean checkAppStopped() {
		Date date = SharedPreferencesUtils.getStopDateTime(this);
		if (date != null) {
			Date now = new Date();
			if (now.getTime() > date.getTime()) {
				SharedPreferencesUtils.saveAppStopped(this, true);
				return true;
			}
		}
		return false;
	}

    
	private void fetchAppSettings() {
        mJwsTask = new JwsTask<AppSettingsJwsHandler>(getApplicationContext(), new AppSettingsJwsHandler(getApplicationContext()));
        mJwsTask.setOnCallback(new JwsTask.Callback<AppSettingsJwsHandler>() {
			public void onJwsTaskFinished(AppSettingsJwsHandler handler) {
				// Any other status leaves the values saved earlier in place.
				if (handler.httpStatusCode == 200) {
					SharedPreferencesUtils.saveAlertMessage(getApplicationContext(), handler.mAlertMessage);
					SharedPreferencesUtils.saveStopMessage(getApplicationContext(), handler.mStopMessage);
					SharedPreferencesUtils.saveStopDateTime(getApplicationContext(), handler.mStopDateTime);
				}
			}
		});
        mJwsTask.execute();
	}
	
	private boolean isExistsAlert() {
		// Null and empty both count as no alert.
		return !TextUtils.isEmpty(SharedPreferencesUtils.getAlertMessage(getApplicationContext()));
	}
	
	private void showStopDialog() {
		new AlertDialog.Builder(this)
	    .setMessage(SharedPreferencesUtils.getStopMessage(getApplicationContext()))
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.show();
	}
	
	private void showAlertDialog() {
		new AlertDialog.Builder(this)
	    .setMessage(SharedPreferencesUtils.getAlertMessage(getApplicationContext()))
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		goNextActivity();
			}
		})
		.show();
	}
    
    void goNextActivity() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	// A missing "welcome" key reads as true, so a fresh install goes to the welcome screen.
    	if (preferences.getBoolean("welcome", true)) {
	    	ActivityUtils.newInstance(this).goWelcome();
	    } else {
	    	ActivityUtils.newInstance(this).goHome();
	    }
    }
	
}
