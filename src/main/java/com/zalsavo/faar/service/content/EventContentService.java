package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.PushEvent;
import com.zalsavo.faar.protocol.TimeEvent;
import com.zalsavo.faar.protocol.content.EventContent;
import com.zalsavo.faar.service.EventSource;
import com.zalsavo.faar.service.Observer;
import com.dorrizo.usercontext.context.android.manager.api.ContextListener;

/**
 * A source of EventContent for observers. It takes place, time and push events as inputs and lets
 * callers register context listeners.
 */
public interface EventContentService extends EventSource<EventContent>  {
    
    /**
     * @return the observer that receives {@link OrganizationPlaceEvent}s and fetches their content
     */
    public Observer<OrganizationPlaceEvent> getPlaceListener();
    
    /**
     * Delivers the content carried by a {@link PushEvent}.
     * @param pushEvent
     */
    public void onPushEvent(PushEvent pushEvent);
    
    
    /**
     * Registers a listener with the context manager.
     * @param contextListener
     */
    void addContextListener(ContextListener contextListener);
    
    /**
     * @return the observer that receives {@link TimeEvent}s and fetches their content
     */
    Observer<TimeEvent> getTimeListener();
    
}
