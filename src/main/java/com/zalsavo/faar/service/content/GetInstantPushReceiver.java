/*
 * Receives GCM push broadcasts and turns those marked as instant content into PushEvent objects
 * for the EventContentService. The GoogleCloudMessaging field also acts as an availability flag:
 * when its class cannot be loaded it stays null, and register, unregister and onReceive all do
 * nothing. unregister must follow a matching register, because Android rejects unregistering a
 * receiver that is not registered.
 */
package com.zalsavo.faar.service.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.service.LocationListener2;

/**
 * Reads push information and sends an Event to event service for trigger
 * dispatching.
 * 
 */
public class GetInstantPushReceiver extends BroadcastReceiver implements LocationListener2 {

    private final static Logger log = LoggerFactory.getLogger(GetInstantPushReceiver.class);

    private GoogleCloudMessaging    gcm;
    private Context                 context;
    private EventContentService     listener;

    public GetInstantPushReceiver(Context context, EventContentService listener) {
        this.context = context;
        this.listener = listener;
        try {
            gcm = GoogleCloudMessaging.getInstance(context);
        } catch (NoClassDefFoundError e1) {
            // GCM is not available; push messages are not received.
        }
    }

    @Override
    public final void register() {
        // Listen for GCM messages only when GCM is available.
        if (gcm != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
            // Requiring the SEND permission limits delivery to senders that hold it.
            context.registerReceiver(this, intentFilter,
                    "com.google.android.c2dm.permission.SEND", null);
        }
    }

    @Override
    public final void unregister() {
        if (gcm != null) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (gcm != null) {
            gcm.getMessageType(intent);
            Bundle bundle = intent.getExtras();

            // Only bundles whose NT extra equals IC are forwarded. Other push types and intents
            // without extras are dropped.
            if (bundle != null && "IC".equals(bundle.get("NT"))) {
                listener.onPushEvent(parse2PushEvent(bundle));

            }
        }
    }

    private PushEvent parse2PushEvent(Bundle bundle) {
        // The TL, DESC, CID and XD extras become the title, description, content UUID and action
        // tag, and an absent extra leaves its field null.
        String title = bundle.getString("TL");
        String desc = bundle.getString("DESC");
        String cid = bundle.getString("CID");
        String xd = bundle.getString("XD");
        // The event time is the moment the device received the message, not a value carried in it.
        long created = System.currentTimeMillis() ;

        PushEvent pushEvent = new PushEvent();
        pushEvent.setTitle(title);
        pushEvent.setDescription(desc);
        pushEvent.setContentUUID(cid);
        pushEvent.setActionTag(xd);
        pushEvent.setEventTime(created);
        
        return pushEvent;
    }

}
