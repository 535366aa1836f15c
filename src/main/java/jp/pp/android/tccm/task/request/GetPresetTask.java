/*
 * Returns stored preset values. Each id in "preset_id_ary" becomes a Preset whose value is read
 * from the "preset" preference group. The list is serialised to JSON under "preset_list" with
 * result 1, or the result is 8 when the array is missing. The reply goes out directly through the
 * Messenger.
 */
package jp.pp.android.tccm.task.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.backgroundtask.JsonUtils;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task2.RequestTask;

public final class GetPresetTask extends RequestTask {


    private final Context context;

    private final Bundle bundle;
    private final Message replyMessage;
    private final String appName;
    private final Messenger replyMessenger;

    public GetPresetTask(Context context, Bundle bundle, Message replyMessage, String appName, Messenger replyMessenger) {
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

        Log.d("PPGetPresetTask#setGetPresetReplyMessage appName:" + appName);
        final String[] presetIds = arguments.getStringArray("preset_id_ary");
        // A missing array writes no "preset_list", only result 8.
        if (presetIds == null) {
            replyMessage.getData().putInt("result", 8);
        } else {
            final ArrayList<Preset> list = new ArrayList<Preset>();
            // There is one entry per requested id, in request order; a repeated id produces
            // repeated entries. No id is checked against a known key set, so every id is looked up
            // as given.
            for (String id : presetIds) {

                final Preset preset = new Preset();
                preset.setPresetId(id);
                preset.setPresetValue(PreferenceHelper.getValue(context, "preset", id));
                list.add(preset);
            }
            final Message msg = replyMessage;
            msg.getData().putString("preset_list", JsonUtils.toJsonString(list));
            msg.getData().putInt("result", 1);
        }

        // This task calls Messenger.send directly and logs a RemoteException instead of throwing
        // it.
        try {
            this.replyMessenger.send(this.replyMessage);
        } catch (RemoteException e) {
            Log.d("Messenger.send() Error!", e);
        }

        // Returns 0 rather than RESULT_SUCCESS. RequestTask.run discards the value.
        return 0;
    }
}
