package com.zalsavo.faar.service.user;

import com.zalsavo.faar.service.common.Defaults;
import com.dorrizo.usercontext.store.ContextStore;

import java.util.List;

/**
 * Throttles the number of user requests that are made
 * 
 */
public class UserRequestThrottle {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(UserRequestThrottle.class);
    /**
     * Six hours, which is 21,600,000 ms.
     */
    private static long windowMillis = 6 * 60 * 60 * 1000;

    private ContextStore store;
    private List<Long> timestamps;
    private Defaults timeSource;

    /**
     * Constructor
     * 
     * @param store {@link ContextStore} instance
     * @param timeSource {@link Defaults} instance
     */
    public UserRequestThrottle(ContextStore store, Defaults timeSource) {
        this.store = store;
        this.timeSource = timeSource;
        // The history is loaded from the store, so limits carry across restarts.
        timestamps = store.getRequestTimes();
    }

    /**
     * Should a request be allowed at this time?
     * 
     * @return boolean Allow request?
     */
    public final boolean allowRequest() {
        // Every call is recorded, including denied ones, so repeated calls keep the window full.
        timestamps.add(System.currentTimeMillis());
        // Keeps at most the 4 newest times and drops any older than the window.
        while (timestamps.size() > 4 || (timestamps.size() > 0 && timestamps.get(0) < System.currentTimeMillis() - windowMillis)) {
            timestamps.remove(0);
        }

        store.setRequestTimes(timestamps);

        // This allows up to 3 calls within 6 hours; the 4th is denied until the oldest entry ages
        // out.
        return timestamps.size() <= 3;
    }

}
