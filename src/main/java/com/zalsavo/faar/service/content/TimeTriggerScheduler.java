/*
 * Moves due time triggers from the persistent cache into AlarmManager alarms. Each trigger's date
 * and minute are resolved in the default time zone; triggers within the next 24 hours go to
 * AlarmScheduler, past ones are dropped, later ones stay cached. The shortened list is written
 * back, so a later call picks up triggers that have since entered the window.
 */
package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.content.ContentTimeTrigger;
import com.zalsavo.faar.service.common.Defaults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class schedules {@link ContentTimeTrigger}s with the {@link AlarmManager}.
 */
public class TimeTriggerScheduler implements TimeTriggerScheduling { 
    private static final Logger logger = LoggerFactory.getLogger(TimeTriggerScheduler.class);
    private final Defaults settings;
    private final AlarmScheduler alarmScheduler;
    private final TimeTriggerCache timeTriggerCache;

    
    /**
     * This is the constructor for the {@link TimeTriggerScheduler}.
     */
    public TimeTriggerScheduler(AlarmScheduler alarmScheduler, TimeTriggerCache timeTriggerCache, final Defaults settings) {
        this.alarmScheduler = alarmScheduler;
        this.timeTriggerCache = timeTriggerCache;
        this.settings = settings;
    }

    /**
     * This schedules all {@link ContentTimeTrigger}s in the cache between now() and now()+24hours
     * and drops the ones that lie in the past.
     */
    @Override
    public void schedulePendingTriggers() {
        List<ContentTimeTrigger> tweenTriggerEvents = timeTriggerCache.getTimeTriggers();
        // With nothing cached the method returns before writing back.
        if (tweenTriggerEvents == null || tweenTriggerEvents.size() == 0){
            return;
        }
        
        // Removals go to this copy while the loop walks the cached list, so the list being
        // iterated is never modified.
        List<ContentTimeTrigger> remainderTimeTriggers = new ArrayList<ContentTimeTrigger>();
        remainderTimeTriggers.addAll(tweenTriggerEvents);
        
        for (ContentTimeTrigger contentTimeTrigger : tweenTriggerEvents) {
            Calendar c = new GregorianCalendar(TimeZone.getDefault());
            c.set(Calendar.YEAR, contentTimeTrigger.getYear());
            // Calendar.MONTH counts from 0 for January, and the trigger's month is used without
            // adjustment.
            c.set(Calendar.MONTH, contentTimeTrigger.getMonth());
            c.set(Calendar.DAY_OF_MONTH, contentTimeTrigger.getDayOfMonth());
            c.set(Calendar.HOUR_OF_DAY, contentTimeTrigger.getHour());
            c.set(Calendar.MINUTE, contentTimeTrigger.getMinute());
            long unixTime = c.getTimeInMillis();
            // With now at 12:00, a trigger at 14:00 today is scheduled and removed, one at 13:00
            // tomorrow stays cached, and one at 11:59 today is dropped; 86400000 ms is 24 hours.
            if (unixTime > System.currentTimeMillis()) {
                if (unixTime < System.currentTimeMillis() + 86400000L) {
                    alarmScheduler.scheduleAlarm(contentTimeTrigger, unixTime);
                    remainderTimeTriggers.remove(contentTimeTrigger);
                }
            }
            else {
                contentTimeTrigger.getCampaignId();
                remainderTimeTriggers.remove(contentTimeTrigger);
            }
        }
        timeTriggerCache.saveTimeTriggers(remainderTimeTriggers);
    }
}
