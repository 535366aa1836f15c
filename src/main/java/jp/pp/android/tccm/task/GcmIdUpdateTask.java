/*
 * One-shot task that reports the stored GCM id, the device UUID and an optional app value to the
 * content host in a single GET request. A null HTTP reply asks the scheduler for a retry.
 */
package jp.pp.android.tccm.task;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;

import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.data.DeviceInfo;
import jp.pp.android.tccm.net.HttpClient2;
import jp.pp.android.tccm.util.ContentHttpUtil;

/**
 * 端末のGCM ID とアプリ値 (app_value_key) をコンテントホストに登録する:
 * GET <host>api/regist_id.php?uuid=..&gcm_id=..&app_value=..
 */
public final class GcmIdUpdateTask extends BaseTask implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public final String getName() {
        return "gcm.id.update.task";
    }

    @Override
    public final long getDelay() {
        return 0;
    }

    @Override
    public final long getInterval() {
        return 0;
    }

    @Override
    public final int execute(final Context context) {
        final String gcmId = PreferenceHelper.loadString(context, "pp_gcm_id");
        // With no stored id there is nothing to report, so success is returned and no retry
        // happens.
        if (gcmId == null) {
            return RESULT_SUCCESS;
        }
        // The host comes from a system property with a built-in default and must end in a slash,
        // because the API path is appended directly.
        final Uri.Builder url = Uri.parse(
                System.getProperty("nyalancamera.ppcontent.url", "http://push.example/") + "api/regist_id.php")
                .buildUpon();
        url.appendQueryParameter("uuid", DeviceInfo.getInstance(context).getUuid());
        url.appendQueryParameter("gcm_id", gcmId);
        // The app_value parameter is left out entirely when no value is stored.
        final String appValue = PreferenceHelper.getString(context, "app_value_key");
        if (appValue != null) {
            url.appendQueryParameter("app_value", appValue);
        }
        final byte[] reply = HttpClient2.fetch(url.build().toString(), new ContentHttpUtil.Callback());
        // Only a null reply triggers RESULT_RETRY; any non-null reply, even an empty one, counts
        // as success.
        return reply == null ? RESULT_RETRY : RESULT_SUCCESS;
    }
}
