/*
 * Listens for a package-specific broadcast that carries a JSON TimeEvent and its trigger time, and
 * hands the parsed event to a TimeEventListener. register and unregister bracket the receiver's
 * lifetime. onReceive silently ignores broadcasts with another action, with no extras, with no
 * event text, or with text the JsonService cannot turn into an event.
 */
package com.zalsavo.faar.service.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.zalsavo.faar.protocol.TimeEvent;
import com.zalsavo.faar.service.LocationListener2;
import com.zalsavo.faar.service.common.JsonService;

public class GetTimeTriggerContentReceiver extends BroadcastReceiver implements LocationListener2 {

    private final Context context;
    private final TimeEventListener handler;
    private final JsonService json;

    public GetTimeTriggerContentReceiver(Context context,TimeEventListener handler, JsonService json) {
        this.context = context;
        this.handler = handler;
        this.json = json;
    }

    private String getTriggerAction() {
        // Prefixing the package name keeps the action distinct between apps that include this
        // code.
        return context.getPackageName() + ".com.zalsavo.faar.GET_CONTENT";
    }

    @Override
    public final void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getTriggerAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public final void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getTriggerAction().equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            String timeEventString = extras.getString("CONTENT_TIME_EVENT");
            if (timeEventString == null) {
                return;
            }
            // getLong yields 0 when the trigger time extra is absent, and that value then replaces
            // the event's time.
            long timestamp = extras.getLong("CONTENT_TRIGGER_TIME");
                      
            final TimeEvent timeEvent = json.readValue(timeEventString, TimeEvent.class);
            if (timeEvent == null) {
                return;
            }
            timeEvent.setEventTime(timestamp);
            handler.onTimeEvent(timeEvent);
        }
    }

}
