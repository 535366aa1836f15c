/*
 * Hosts one dialog that lets the user switch location (GPS) and quality collection on or off for
 * the key passed in the auth_key extra. Each checkbox starts from ConfigChecker's current state,
 * and its row is hidden when the plugins it covers are disabled. The OK button sends both states
 * through MessageSender, stores four presets through PPSdkManager and finishes the activity.
 * onDestroy then dismisses the dialog.
 */
package jp.pp.android.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import jp.pp.android.plugin.BasePlugin;
import jp.pp.android.plugin.PluginManager;
import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.common.ConfigChecker;
import jp.pp.android.tccm.util.MessageSender;

/**
 * GPS設定確認ダイアログクラス
 *
 */
@SuppressLint("Registered")
public class PPPushConfigDialog extends Activity {

    /**
     * The dialog is kept in a field so onDestroy can dismiss it before the activity goes away.
     */
    private AlertDialog dialog;

    /**
     * The key is passed to every setPreset call; when it is empty or missing, the activity
     * finishes without showing anything.
     */
    private String authKey = "";

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("PPPushConfigDialog#onCreate");

        final Intent intent = getIntent();
        if (intent != null) {
            authKey = intent.getStringExtra("auth_key");
        } else {
            // finish() does not stop onCreate, so the empty-key check below must also guard the
            // dialog build; a null intent leaves authKey empty and is caught there.
            finish();
        }

        if (TextUtils.isEmpty(authKey)) {
            finish();
        } else {

            // ダイアログ組み立て
            final int layoutId =
                    ResourceHelper.getResourceId(
                            "jp.pp.android.push", "layout", "jp_pp_android_push_ppp_confirm_dialog");

            // The view is inflated without a parent because AlertDialog.Builder.setView attaches
            // it.
            final View dialogView = getLayoutInflater().inflate(layoutId, null);

            final int containergpsId =
                    ResourceHelper.getResourceId(
                            "jp.pp.android.push", "id", "jp_pp_android_push_ppp_confirm_dialog_gps_container");

            final int checkboxgpsId =
                    ResourceHelper.getResourceId(
                            "jp.pp.android.push", "id", "jp_pp_android_push_ppp_confirm_dialog_gps_checkbox");

            final int containerquId =
                    ResourceHelper.getResourceId(
                            "jp.pp.android.push", "id", "jp_pp_android_push_ppp_confirm_dialog_qup_container");

            final int checkboxquId =
                    ResourceHelper.getResourceId(
                            "jp.pp.android.push", "id", "jp_pp_android_push_ppp_confirm_dialog_qup_checkbox");

            final View gpsContainerView = dialogView.findViewById(containergpsId);
            final View qupContainerView = dialogView.findViewById(containerquId);
            final CheckBox gpsCheckBox = (CheckBox) dialogView.findViewById(checkboxgpsId);
            gpsCheckBox.setChecked(ConfigChecker.isGpsEnabled(getApplicationContext()));
            final CheckBox qupCheckBox = (CheckBox) dialogView.findViewById(checkboxquId);
            qupCheckBox.setChecked(ConfigChecker.isQualityEnabled(getApplicationContext()));

            // A hidden row keeps its pre-filled checkbox state, and OK still sends and stores that
            // state unchanged.
            if (PluginManager.getInstance(getApplicationContext()).isEnabled(BasePlugin.locationName) == false) {
                gpsContainerView.setVisibility(View.GONE);
            }

            // The quality row stays visible while at least one of the profile, web and app plugins
            // is enabled.
            if (PluginManager.getInstance(getApplicationContext()).isEnabled(BasePlugin.profileName) == false
                    && PluginManager.getInstance(getApplicationContext()).isEnabled(BasePlugin.webName) == false
                    && PluginManager.getInstance(getApplicationContext()).isEnabled(BasePlugin.appName) == false) {
                qupContainerView.setVisibility(View.GONE);
            }

            final int okBtnId =
                    ResourceHelper.getResourceId(
                            "jp.pp.android.push", "id", "jp_pp_android_push_ppp_confirm_dialog_ok_btn");

            final Button okBtn = (Button) dialogView.findViewById(okBtnId);

            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // The presets take "1" or "0" strings, while MessageSender gets the boolean
                    // itself.
                    String value = "0";
                    if (gpsCheckBox.isChecked()) {
                        value = "1";
                    }

                    MessageSender.send(getApplicationContext(), "start_gps_config", gpsCheckBox
                            .isChecked());

                    String qvalue = "0";
                    if (qupCheckBox.isChecked()) {
                        qvalue = "1";
                    }

                    MessageSender.send(getApplicationContext(), "start_quality_config", qupCheckBox
                            .isChecked());

                    {
                        final Preset preset = new Preset();
                        preset.setPresetId("gps_config");
                        preset.setPresetValue(value);
                        PPSdkManager.setPreset(getApplicationContext(), authKey, preset, null);
                    }
                    {
                        final Preset preset = new Preset();
                        preset.setPresetId("quality_config");
                        preset.setPresetValue(qvalue);
                        PPSdkManager.setPreset(getApplicationContext(), authKey, preset, null);
                    }
                    {
                        // The quality choice is also written to the web_config and api_config
                        // presets, so one checkbox sets three presets.
                        final Preset preset = new Preset();
                        preset.setPresetId("web_config");
                        preset.setPresetValue(qvalue);
                        PPSdkManager.setPreset(getApplicationContext(), authKey, preset, null);
                    }
                    {
                        final Preset preset = new Preset();
                        preset.setPresetId("api_config");
                        preset.setPresetValue(qvalue);
                        PPSdkManager.setPreset(getApplicationContext(), authKey, preset, null);
                    }

                    // Finishing leads to onDestroy, which dismisses the dialog.
                    finish();
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setOnKeyListener(new BackSearchKeyListener());
            builder.setView(dialogView);

            dialog = builder.create();
            // Because outside touches are disabled and the key listener swallows Back and Search,
            // OK is the dialog's only exit.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        super.onDestroy();
    }

    private static final class BackSearchKeyListener implements
            DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(final DialogInterface dialog,
                final int keyCode,
                final KeyEvent event) {

            // Returning true consumes Back and Search, both press and release, so neither closes
            // the dialog; other keys get default handling.
            return (KeyEvent.KEYCODE_SEARCH == keyCode)
                    || (KeyEvent.KEYCODE_BACK == keyCode);
        }
    }
}
