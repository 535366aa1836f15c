/*
 * Screen for turning push on or off. A tapped row goes to PushAdminAdapter, which returns one of
 * four command constants. Turning on writes the push and opt-in flags to the "preset" preferences,
 * starts registration if no registration id is stored, and registers with the SDK, whose result
 * comes back through onRegisterComplete. Turning off writes push_config 0 and stops the background
 * manager; the other commands open PPPushAdminActivity or close this screen.
 */
package jp.pp.android.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.sdk.listener.RegisterCallback;
import jp.pp.android.backgroundtask.TccmManager;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.logging.Log;

@SuppressLint("Registered")
public class PPPushAdminPushActivity extends Activity implements RegisterCallback {
	private PushAdminAdapter adapter;
	DialogManager dialogManager = new DialogManager(this);
	private final RegisterErrorHandler errorHandler = new RegisterErrorHandler();
	/**
	 * Commands returned by PushAdminAdapter.onItemClick and dispatched in the click listener; any
	 * other value does nothing.
	 */
	public static final int FINISH_VIEW = 0;
	public static final int TCCM_START = 1;
	public static final int TCCM_STOP = 2;
	public static final int SHOW_NEXT_VIEW = 3;
	private String authKey = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PPPushAdminPushActivity#OnCreate");

		final Intent intent = getIntent();
		if(intent != null) {
			authKey = intent.getStringExtra("auth_key");
		}
		if(intent == null || TextUtils.isEmpty(authKey)) {
			finish();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getResourceId("jp.pp.android.push", "layout", "jp_pp_android_push_ppp_admin_push"));
		final ListView listView = (ListView) findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_push_listview"));

		Context context = getApplicationContext();

		PushRegistration.getRegistrationId(context);
        // The initial switch state is on only when the stored push_config is "1".
        boolean enable = "1".equals(PreferenceHelper.getString(context, "preset", "push_config"));
		adapter = new PushAdminAdapter(this, enable);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - listView.getHeaderViewsCount();
				int nextCommand = adapter.onItemClick(index, PPPushAdminPushActivity.this);
				Context context = getApplicationContext();
				switch (nextCommand) {
				case TCCM_START:
				    // A PushRegistrationTask runs only when no registration id is stored yet.
				    if (PushRegistration.getRegistrationId(context) == null) {
				        new PushRegistrationTask(PPPushAdminPushActivity.this, android.R.drawable.ic_dialog_info, authKey, false).execute("PPPushAdminPushActivity");
				    }
				    // These flags are written before the SDK registration result is known.
				    PreferenceHelper.putString(context, "preset", "push_config", String.valueOf(1));
					PreferenceHelper.putString(context, "preset", "optin_flag_key", "1");
					startTccm();
					break;
				case TCCM_STOP:
				    PreferenceHelper.putString(context, "preset", "push_config", String.valueOf(0));
					TccmManager.stop(context);
					break;
				case SHOW_NEXT_VIEW:
					Intent adminIntent = new Intent(context, PPPushAdminActivity.class);
					// The application context starts it, which needs NEW_TASK; the auth key is
					// forwarded so the next screen can use it for its toggles.
					adminIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					adminIntent.putExtra("auth_key", authKey);
					context.startActivity(adminIntent);
					break;
				case FINISH_VIEW:
					finish();
					break;
				default:
					break;
				}
			}
		});
	}

	private void startTccm()
	{
		// Passing this activity as the callback sends the result to onRegisterComplete.
		PPSdkManager.register(PPPushAdminPushActivity.this, authKey, true, PPPushAdminPushActivity.this);
	}

	@Override
	protected final void onDestroy()
	{
		dialogManager.dismiss();
		super.onDestroy();
	}

	@Override
	public final void onRegisterComplete(int responseCode)
	{
        RegisterErrorHandler.RetryAction retryAction = new RegisterErrorHandler.RetryAction() {

            @Override
            public void onRetry() {
                PPSdkManager.register(PPPushAdminPushActivity.this, authKey, true, PPPushAdminPushActivity.this);
            }
        };

        RegisterErrorHandler.ExitAction exitAction = new RegisterErrorHandler.ExitAction() {

            @Override
            public void onExit() {
                dialogManager.dismiss();
            }
        };

        // handle returns whether the code means success; for other codes it is given onRetry,
        // which repeats the same register call and so comes back here, and onExit, which dismisses
        // the dialog.
        boolean is_ok = errorHandler.handle(responseCode, retryAction, exitAction);

        if (is_ok) {
            // On success the push_config preset is also sent through the SDK, with no callback,
            // matching the local preference written at start.
            Preset preset = new Preset();
            preset.setPresetId("push_config");
            preset.setPresetValue("1");
            PPSdkManager.setPreset(getApplicationContext(), authKey, preset, null);
            dialogManager.dismiss();
        }
	}
}
