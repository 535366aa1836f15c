/*
 * Schedules one wake-up alarm per content time trigger: the trigger is serialized to JSON and
 * packed with its trigger time into the extras of a broadcast intent kept inside this app's
 * package, and AlarmManager fires that intent at the given wall-clock time.
 */
package com.zalsavo.faar.service.content;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalsavo.faar.protocol.content.ContentTimeTrigger;
import com.zalsavo.faar.service.common.JsonService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmScheduler {
    
    private static final Logger logger = LoggerFactory.getLogger(AlarmScheduler.class);
    private final JsonService serializer;
    private final Context context;

    public AlarmScheduler(Context context, JsonService serializer){
        this.context = context;
        this.serializer = serializer;
    }
    
    public void scheduleAlarm(ContentTimeTrigger contentTimeTrigger, long unixTime){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent actionIntent = new Intent();
        // The action is the package name followed by a fixed suffix, so receivers must match that
        // combined string exactly; setPackage keeps the broadcast inside this app.
        actionIntent.setAction(context.getPackageName() + ".com.zalsavo.faar.GET_CONTENT");
        actionIntent.setPackage(context.getPackageName());
        try {
            Bundle data = new Bundle();
            String json = serializer.toJson(contentTimeTrigger);
            data.putString("CONTENT_TIME_EVENT", json);
            data.putLong("CONTENT_TRIGGER_TIME", unixTime);
            actionIntent.putExtras(data);
            // The trigger's hashCode is the request code and FLAG_CANCEL_CURRENT cancels a
            // matching pending intent, so scheduling an equal trigger again replaces its earlier
            // alarm rather than adding one.
            am.set(AlarmManager.RTC_WAKEUP, unixTime, PendingIntent.getBroadcast(context, contentTimeTrigger.hashCode(), actionIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
        catch (Exception e) {
            // A failure in serializing or scheduling ends here: it is logged and no alarm is set.
            logger.error("Unable to parse content time trigger: " + contentTimeTrigger.toString());
        }
    }
}
