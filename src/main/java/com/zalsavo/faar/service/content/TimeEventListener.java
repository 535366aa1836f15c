/*
 * Pairs observer registration for TimeEvents with a method through which a time event is handed
 * in.
 */
package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.TimeEvent;
import com.zalsavo.faar.service.EventSource;

public interface TimeEventListener extends EventSource<TimeEvent> {
    
    /**
     * Receives a time event.
     * 
     * @param timeEvent
     */
    void onTimeEvent(TimeEvent timeEvent);
       
}
