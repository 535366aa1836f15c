package com.zalsavo.faar.service.logging;

/**
 * The static block runs once, when this class is initialised.
 */
public class ServiceLogHolderC {
    
    static {
        // Creates a logger for this class; it is never used.
        org.slf4j.LoggerFactory.getLogger(ServiceLogHolderC.class);
    }

}
