package com.zalsavo.faar.service.logging;

import com.zalsavo.faar.service.user.ClientHolder;

/**
 * Implements ClientHolder but declares no members of its own.
 */
public class ServiceLogHolderB implements ClientHolder {
    
    static {
        // Creates a logger for this class; it is never used.
        org.slf4j.LoggerFactory.getLogger(ServiceLogHolderB.class);
    }

}
