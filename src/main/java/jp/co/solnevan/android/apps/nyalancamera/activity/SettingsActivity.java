/*
 * Shows the app's settings screen built from an XML preference resource. The about entry gets the
 * installed version name in its summary. Toggling the push checkbox turns push on or off through
 * ProfilePassport. The terms and privacy entries open dialogs by id through the older
 * showDialog/onCreateDialog mechanism. The action bar's home button closes the screen.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import jp.co.solnevan.android.apps.nyalancamera.AnalyticsUtils;
import jp.co.solnevan.android.apps.nyalancamera.ProfilePassport;
import jp.co.solnevan.android.apps.nyalancamera.R;

public final class SettingsActivity extends SherlockPreferenceActivity {

	protected static final String TAG = SettingsActivity.class.getSimpleName();
	public static final String KEY_PUSH = "push";
	public static final String KEY_TERMS = "terms";
	public static final String KEY_PRIVACY = "privacy";
	public static final String KEY_ABOUT = "about";
	
	/**
	 * These ids must match the cases in onCreateDialog. Any other id reaches the default case
	 * there and throws.
	 */
	protected static final int DLG_TERMS = 100;
	protected static final int DLG_PRIVACY = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.settings);

	    ActionBar actionbar = getSupportActionBar();
	    actionbar.setHomeButtonEnabled(true);
	    actionbar.setDisplayHomeAsUpEnabled(true);
	    
	    Preference pref = findPreference(KEY_ABOUT);
	    pref.setSummary(getString(R.string.about_summary, getVersionName(getApplicationContext())));
	    
	    CheckBoxPreference push = (CheckBoxPreference)findPreference(KEY_PUSH);
	    push.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value arrives as an Object and is turned into a boolean through its
				// string form, so "true" enables push and anything else disables it.
				boolean enable = Boolean.valueOf(newValue.toString()).booleanValue();
				new ProfilePassport(SettingsActivity.this).enablePush(enable);
				if (!enable) {
					// Push Notification を拒否したのみ、Analytics トラッキング
					AnalyticsUtils.getInstance(getApplicationContext()).trackEvent("settings", "geofencing", "off", 1);
				}
				// Returning true lets the checkbox store the new state.
				return true;
			}
		});
	    
	    findPreference(KEY_TERMS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
		    	showDialog(DLG_TERMS);
		    	return true;
			}
		});
	    
	    findPreference(KEY_PRIVACY).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DLG_PRIVACY);
		    	return true;
			}
		});
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			break;
		}
		// Items other than home fall through to the superclass.
		if (!handled) handled = super.onOptionsItemSelected(item);
		return handled;
	}
	
    @SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DLG_TERMS:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.terms)
				.setMessage(R.string.terms_url)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// removeDialog discards the cached dialog, so the next showDialog with
						// this id builds it again in onCreateDialog.
						removeDialog(id);
					}
				})
				.create();
			break;
		case DLG_PRIVACY:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.privacy)
				.setMessage(R.string.privacy_url)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(id);
					}
				})
				.create();
			break;
		default:
			// Only the two dialog ids above are valid.
			throw new IllegalArgumentException();
		}
		return dialog;
	}
	
	/**
	 * Looks up this app's own package, so NameNotFoundException is not expected there. It is
	 * rethrown unchecked rather than returning a missing version.
	 */
	private static String getVersionName(final Context context) {
		try {
			return context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES)
				.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
