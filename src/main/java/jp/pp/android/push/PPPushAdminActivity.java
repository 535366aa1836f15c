/*
 * Settings screen listing switchable presets for the enabled plugins. It reads the caller's auth
 * key, picks the preset ids whose plugins are enabled, maps each to its stored on/off state from
 * the "preset" preferences, and hands that map to AdminConfigAdapter, which toggles an entry on
 * tap using this activity and the auth key.
 */
package jp.pp.android.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.pp.android.plugin.BasePlugin;
import jp.pp.android.plugin.PluginManager;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.logging.Log;

@SuppressLint("Registered")
public class PPPushAdminActivity extends Activity
{
	public static final String REQUEST_CODE = "request_code";
	public static final String RESULT_CODE = "result_code";
	public static final String ADMIN_REQUEST_CODE = "admin_request_code";
	public static final String PRESET_ID_LIST = "preset_id_list";

	public static final String PARAMETER_PRESET_PART_LIST = "parameter_preset_part_list";
	public static final String PARAMETER_MODIFIED_PRESET_LIST = "parameter_preset_modified_list";
	public static final String TAG = "PppAdminActivity";

	public static final int NO_PRESET_LIST = 1;
	public static final int NO_SERVICE_AREA_LIST = 2;

	private AdminConfigAdapter adminAdapter;
	private String authKey = null;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("PPPushAdminActivity#onCreate");

		Intent intent = getIntent();
		if(intent != null) {
			// Stays null when the extra is absent; it is passed unchanged to the adapter on each
			// toggle.
			authKey = intent.getStringExtra("auth_key");
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getResourceId("jp.pp.android.push", "layout", "jp_pp_android_push_ppp_admin"));
		final ListView listView = (ListView)findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_listview"));

		ArrayList<String> presetIdList = new ArrayList<String>();

		// gps_config is offered only when the location plugin is enabled, and quality_config when
		// at least one of the web, app or profile plugins is; with none enabled the list is empty.
		if(PluginManager.getInstance(getApplicationContext()).isEnabled(BasePlugin.locationName)) {
			presetIdList.add("gps_config");
		}
		if(PluginManager.getInstance(getApplicationContext()).isEnabled(BasePlugin.webName) ||
			   PluginManager.getInstance(getApplicationContext()).isEnabled(BasePlugin.appName) ||
			   PluginManager.getInstance(getApplicationContext()).isEnabled(BasePlugin.profileName)) {
			presetIdList.add("quality_config");
		}

		HashMap<String, String> presetMap = PreferenceHelper.getAll(getApplicationContext(), "preset");

		HashMap<String, Boolean> configMap = new HashMap<String, Boolean>();
		for (String presetId : presetIdList)  {

			String value = presetMap.get(presetId);
			// Only the string "1" counts as on; a missing key, "0" or any other value gives false.
			boolean isEnabled = (String.valueOf(1).equals(value))? true : false;

			configMap.put(presetId, isEnabled);
		}

		adminAdapter = new AdminConfigAdapter(this, configMap);
		listView.setAdapter(adminAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Header rows shift list positions, so subtracting their count gives the adapter's
				// own index; with one header, position 1 maps to item 0.
				adminAdapter.toggleItem(position - listView.getHeaderViewsCount(), PPPushAdminActivity.this, authKey);
			}

		});
		listView.invalidateViews();
	}



	@Override
	protected final void onDestroy()
	{
		super.onDestroy();
	}


}
