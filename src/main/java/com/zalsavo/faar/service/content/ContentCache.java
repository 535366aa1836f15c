package com.zalsavo.faar.service.content;

import android.content.Context;

import com.zalsavo.faar.service.cache.privateapi.AbstractCache;

/**
 * A helper class adding a layer of abstraction around {@link AbstractCache}
 * for {@link ContentRecord}s keyed by campaign id.
 */
public final class ContentCache extends AbstractCache<ContentRecord> {
    
    /**
     * Sets up a cache instance without a context.
     */
    public ContentCache() {
        // Both constructors use the same limits, 45 entries and a trim count of 5; keep them in
        // step.
        getCache().setMaxEntries(45);
        getCache().setTrimCount(5);
    }
    
    /**
     * Sets up a cache instance stored with the given context.
     * 
     * @param context The ApplicationContext to use for storing the cache
     */
    public ContentCache(final Context context) {
        super(context, "com.zalsavo.faar.cache.ContentDescriptor", ContentRecord.class);
        getCache().setMaxEntries(45);
        getCache().setTrimCount(5);
    }

    /**
     * Retrieves a content record based on an id.
     * 
     * Note: May return null if we are unsuccessful.
     * 
     * @param id The campaign id
     * @return A ContentRecord
     */
    public ContentRecord getContent(String id){
        return super.get(id);
    }

    /**
     * Stores a content record in the cache.
     * @param id The id of the content record
     * @param contentRecord A wrapped ContentDescriptor
     * @param expire The expiry of the record
     */
    public void storeContent(String id, ContentRecord contentRecord, long expire) {
        // ContentService stores records under the campaign id, so a later descriptor with the same
        // campaign id takes over that slot.
        getCache().put(id, contentRecord, expire);
    }

}
