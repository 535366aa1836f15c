package com.qualcomm.denali.contextEngineService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The heartbeat alarm: (re)starts the engine's service, which keeps running once started.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, DenaliContextEngineService.class));
	}
}
