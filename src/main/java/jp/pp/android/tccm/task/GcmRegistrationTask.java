/*
 * Builds the legacy C2DM register or unregister intent and sends it to the services package with
 * startService. The registration id itself is not handled here. Static helpers reset the stored
 * back-off and schedule a registration only while no id is stored.
 */
package jp.pp.android.tccm.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Set;

import jp.pp.android.backgroundtask.GcmManager;
import jp.pp.android.backgroundtask.ScheduleManager;
import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.logging.Log;

/**
 * GCM (C2DM) への登録 ("register_gcm") または登録解除 ("unregister_gcm") を頼むタスク. 結果は
 * com.google.android.c2dm.intent.REGISTRATION のブロードキャストで届く.
 */
public final class GcmRegistrationTask extends BaseTask implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Any value other than "register_gcm" makes execute send an unregister request.
     */
    private String action = "register_gcm";

    public void setAction(final String action) {
        this.action = action;
    }

    @Override
    public final String getName() {
        return "gcm.registration.task";
    }

    @Override
    public final long getDelay() {
        return 0;
    }

    @Override
    public final long getInterval() {
        return 0;
    }

    /** 停止後の登録解除も走らせる. */
    @Override
    public final boolean canDoOnStop() {
        return true;
    }

    @Override
    public final int execute(final Context context) {
        final boolean register = "register_gcm".equals(action);
        final Intent intent = new Intent(register ? "com.google.android.c2dm.intent.REGISTER"
                : "com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage("com.google.android.gsf");
        // The immutable broadcast PendingIntent under "app" tells the receiving service which
        // package is asking.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        if (register) {
            final Set<String> senderIds = GcmManager.getInstance(context).getSenderIds();
            // Without sender ids a registration cannot be requested, so the task ends as success
            // and is not retried.
            if (senderIds.isEmpty()) {
                return RESULT_SUCCESS;
            }
            // Sender ids are joined with commas, so {"a","b"} becomes "a,b"; the order follows the
            // set's iteration order.
            intent.putExtra("sender", TextUtils.join(",", senderIds));
        }
        // A failed startService is only logged and the task still reports success, so it is not
        // retried.
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.e("GcmRegistrationTask#execute " + action, e);
        }
        return RESULT_SUCCESS;
    }

    /** 再試行の間隔を初期状態に戻す. */
    public static void prepareAlarm(final Context context) {
        // Storing null under gcm_back_off clears the saved retry interval.
        PreferenceHelper.putString(context, "gcm", "gcm_back_off", null);
    }

    /** GCM IDがまだ無ければ登録タスクを予約する. */
    public static void scheduleAlarm(final Context context) {
        // Registration is scheduled only when no id is stored under the "gcm"/"gcm_id" key.
        if (PreferenceHelper.getString(context, "gcm", "gcm_id") == null) {
            final GcmRegistrationTask task = new GcmRegistrationTask();
            task.setAction("register_gcm");
            ScheduleManager.getInstance(context).scheduleOnce(task);
        }
    }
}
