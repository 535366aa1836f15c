package jp.co.solnevan.android.apps.nyalancamera.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import jp.co.solnevan.android.apps.nyalancamera.AnalyticsUtils;
import jp.co.solnevan.android.apps.nyalancamera.R;

/**
 * 初回起動時の説明画面。
 * OK でカメラ画面へ進み、以降は表示しません（"welcome" を false で保存）。
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class WelcomeActivity extends Activity {

	/** LaunchActivity が読む、説明画面を表示するかどうかのキー */
	static final String KEY_WELCOME = "welcome";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
						.putBoolean(KEY_WELCOME, false)
						.commit();
				ActivityUtils.newInstance(WelcomeActivity.this).goHome();
				finish();
			}
		});

		AnalyticsUtils.getInstance(getApplicationContext()).trackPageView(this);
	}
}
