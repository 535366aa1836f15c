/*
 * Runs doRequest up to three times with a growing pause between attempts, returning the first
 * non-null result or throwing the last failure.
 */
package com.zalsavo.faar.service.rest;

import com.zalsavo.faar.plugins.PluginException;
import com.zalsavo.faar.service.errors.HttpStatusException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RetryingCall<T> {
    private static final Logger logger = LoggerFactory.getLogger(RetryingCall.class);

    private final long backoffMillis;

    public RetryingCall(long backoffMillis) {
        this.backoffMillis = backoffMillis;
    }

    protected abstract T doRequest();

    public final T executeWithRetry() {
        T data = null;
        // Thrown when doRequest returns null, since a null result ends the loop at once without a
        // retry.
        RuntimeException ex = new PluginException("Problem with network, please try again later");

        for (int i = 0; i < 3; i++) {
            try {
                data = doRequest();
                break;
            } catch (RuntimeException e) {
                ex = e;
                if (ex instanceof HttpStatusException) {
                    break; // status errors are not retried
                }
                try {
                    // Linear backoff: with 500 ms it waits 500 ms after the first failure, 1000
                    // after the second and 1500 after the third before giving up.
                    Thread.sleep(this.backoffMillis * (i + 1));
                } catch (InterruptedException e1) {
                    RetryingCall.logger.error(e1.getMessage(), e1);
                }
            }
        }

        if (data == null) {
            throw ex;
        } else {
            return data;
        }
    }

}
