package jp.pp.android.push;

import android.content.Context;

import jp.pp.android.tccm.common.PreferenceHelper;

/**
 * The push registration id: the GCM id PPReceiver stores as pp_gcm_id.
 */
public final class PushRegistration {

    private PushRegistration() {
    }

    /**
     * The stored id, or null while the app is not registered for push.
     */
    public static String getRegistrationId(final Context context) {
        return PreferenceHelper.loadString(context, "pp_gcm_id");
    }
}
