package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.content.ContentTimeTrigger;
import com.zalsavo.faar.service.cache.privateapi.AbstractCache;

import java.util.List;

/**
 * A helper class for the specific case of storing 
 * time based trigger objects in the persistent cache. 
 */
public final class TimeTriggerCache extends AbstractCache<List<ContentTimeTrigger>>{
    
    /**
     * Retrieves the list of time triggers from the cache.
     *
     * @return A list of {@link ContentTimeTrigger}s
     */
    public List<ContentTimeTrigger> getTimeTriggers(){
        // The whole list lives under one fixed key, so it is read and written as a unit.
        return getCache().get("TIME_TRIGGER_KEY");
    }
    
    /**
     * Stores a list of time triggers.
     *
     * @param contentTimeTriggers A list of {@link ContentTimeTrigger}s to be scheduled
     */
    public void saveTimeTriggers(List<ContentTimeTrigger> contentTimeTriggers){
        // Replaces the stored list entirely; callers must pass every trigger they want to keep.
        getCache().put("TIME_TRIGGER_KEY", contentTimeTriggers);
    }
    

}
