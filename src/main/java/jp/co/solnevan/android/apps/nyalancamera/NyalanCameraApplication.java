/*
 * At application start, installs R2ExceptionHandler with the application context, then starts
 * ProfilePassport with the "push" preference, using true when it is unset; also holds an action
 * string constant.
 */
package jp.co.solnevan.android.apps.nyalancamera;

import android.app.Application;
import android.preference.PreferenceManager;

import calvizo.sds.R2ExceptionHandler;

public final class NyalanCameraApplication extends Application {

    @Override
    public void onCreate() {
        R2ExceptionHandler.init(getApplicationContext());

        // プッシュ設定に従って ProfilePassport を開始する
		new ProfilePassport(this).start(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("push", true));
    }

    public static final String LOCAL_ACTION_UNLOCK_NYALAN_FRAME = "jp.co.solnevan.android.apps.nyalancamera.unlock_nyalan_frame";
}
