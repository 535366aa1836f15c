package com.zalsavo.faar.service.content;

/**
 * Turns cached time triggers that are due soon into scheduled alarms.
 */
public interface TimeTriggerScheduling {
    
    /**
     * Schedules the cached time triggers that are due soon.
     */
    void schedulePendingTriggers();

}
