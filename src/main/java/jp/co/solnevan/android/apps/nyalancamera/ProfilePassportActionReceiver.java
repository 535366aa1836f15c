/*
 * Receives SDK broadcasts and forwards only fired app-trigger ids to a new ProfilePassport, which
 * fetches, handles and deletes those triggers; trigger-exit and content events are ignored.
 */
package jp.co.solnevan.android.apps.nyalancamera;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import jp.pp.android.sdk.PPAbstractReceiver;
import jp.pp.android.sdk.entity.CreativeContent;

public final class ProfilePassportActionReceiver extends PPAbstractReceiver {

	protected static final String TAG = "ProfilePassportActionReceiver";

	@Override
	public boolean onBootCompleted(final Context context, final Intent intent) {
		return false;
	}

	@Override
	public void onReceiverAppTrigger(final Context context,
			final List<String> triggerIdList) {
		// A new instance per event reads the auth key and preferences again and keeps no state
		// between events.
		new ProfilePassport(context).onReceiveTrigger(triggerIdList);
	}

	@Override
	public void onReceiverAppTriggerOut(Context context, List<String> triggerIds) {
		// do nothing...
	}

	@Deprecated
	@Override
	public void onReceiverContentTrigger(Context context,
			List<CreativeContent> triggerIds) {
		// do nothing...
	}

	@Deprecated
	@Override
	public void onReceiverContentTriggerOut(Context context,
			List<String> triggerIds) {
		// do nothing...
	}

}
