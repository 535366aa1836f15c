/*
 * Updates one preset setting. The "preset" JSON is parsed into a Preset, and the key is checked
 * against a fixed set of six names while the value must be "1" or "0". Accepted values are stored
 * in the "preset" preference group, and for some keys a background task is then scheduled. The
 * reply carries 8 for a missing preset or id, 9 for a disallowed key or value, and 1 after a
 * store.
 */
package jp.pp.android.tccm.task.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.backgroundtask.JsonUtils;
import jp.pp.android.backgroundtask.ScheduleManager;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.task.AreaMonitorTask;
import jp.pp.android.tccm.task.UpdateTccmStatusTask;
import jp.pp.android.tccm.util.MessageSender;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task2.RequestTask;

public final class SetPresetTask extends RequestTask {
    /**
     * Only "1" and "0" are accepted, and this applies to every key.
     */
    private final static Set<String> allowedValues = new HashSet<String>(Arrays.asList("1", "0"));
    /**
     * profile_search_keyword is accepted as a key but still has to pass the "1"/"0" value check.
     */
    private final static Set<String> allowedKeys = new HashSet<String>(Arrays.asList(
            "gps_config",
            "push_config",
            "quality_config",
            "web_config",
            "api_config",
            "profile_search_keyword"));

    private final Context context;
    private final Bundle bundle;
    private final Message replyMessage;
    private final String appName;
    private final Messenger replyMessenger;

    public SetPresetTask(Context context, Bundle bundle, Message replyMessage, String appName, Messenger replyMessenger) {
        this.context = context;
        this.bundle = bundle;
        this.replyMessage = replyMessage;
        this.appName = appName;
        this.replyMessenger = replyMessenger;
    }

    @Override
    public final int execute() {
        Bundle arguments = bundle;
        Message replyMessage = this.replyMessage;
        String appName = this.appName;

        final Preset preset = JsonUtils.fromJson(arguments.getString("preset"), Preset.class);
        final Message msg = replyMessage;
        // Unparseable JSON and an empty presetId both give result 8 without touching preferences.
        if (preset == null) {
            msg.getData().putInt("result", 8);
        } else {

            if (TextUtils.isEmpty(preset.getPresetId())) {
                msg.getData().putInt("result", 8);

            } else {

                int resultCode;

                final String key = preset.getPresetId();
                final String value = preset.getPresetValue();
                Log.d("PPSetPresetTask#updatePresetData key: " + key + " value:" + value);

                // For example, key "gps_config" with value "2", or an unlisted key, gives 9 and
                // nothing is stored.
                if (!allowedKeys.contains(key)) {
                    resultCode = 9;
                } else if (!allowedValues.contains(value)) {
                    resultCode = 9;
                } else {
                    // The value is stored before any task is scheduled.
                    PreferenceHelper.setValue(context, "preset", key, value);
                    // push_config gets only a log line. profile_search_keyword matches none of
                    // these branches, so it is stored with no further action.
                    if ("push_config".equals(key)) {
                        Log.d("preset:" + preset + " PUSH_CONFIG:push_config");
                    } else if ("gps_config".equals(preset.getPresetId())) {
                        // gps_config schedules an AreaMonitorTask with the same scheduleRepeating
                        // arguments as the status task below.
                        final AreaMonitorTask task = new AreaMonitorTask();
                        ScheduleManager
                                .getInstance(context)
                                .scheduleRepeating(
                                        task,
                                        10000L,
                                        0L);
                    } else if ("quality_config".equals(key)
                            || "web_config".equals(key)
                            || "api_config".equals(key)) {

                        // quality_config, web_config and api_config each schedule an
                        // UpdateTccmStatusTask.
                        final UpdateTccmStatusTask task = new UpdateTccmStatusTask();
                        ScheduleManager
                                .getInstance(context)
                                .scheduleRepeating(
                                        task,
                                        10000L,
                                        0L);
                    }

                    // Every accepted key/value pair reports 1, whether or not a task was
                    // scheduled.
                    resultCode = 1;
                }

                msg.getData().putInt("result", resultCode);
            }
        }

        MessageSender.send(replyMessenger, this.replyMessage);

        return RESULT_SUCCESS;
    }
}
