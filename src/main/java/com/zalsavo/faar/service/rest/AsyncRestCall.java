/*
 * Runs a subclass-supplied request on a new background thread and reports the outcome through a
 * ResultCallback, so executeAsync returns to its caller at once. Each call starts its own named
 * thread, execute does the blocking work on it, and every exception is turned into a failure call
 * with a numeric code.
 */
package com.zalsavo.faar.service.rest;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.errors.HttpStatusException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.HttpClientErrorException;

public abstract class AsyncRestCall<T> {
    private static final Logger logger = LoggerFactory.getLogger(AsyncRestCall.class);
    private static int threadCounter;

    /**
     * Runs on the background thread; any exception it throws is mapped to a callback failure by
     * run instead of reaching the caller.
     */
    protected abstract T execute(String url, HttpHeaders headers, Object template, Class<T> responseType);

    protected final void executeAsync(final String url, final HttpHeaders headers, final Object body, final Class<T> responseType, final ResultCallback<T> callback) {
        try {
            Runnable runnable = new Runnable() {
                private HttpHeaders requestHeaders;

                {
                    requestHeaders = headers;
                }

                @Override
                public final void run() {
                    try {
                        // success is called only when execute returns normally, even if the result
                        // is null.
                        T response = execute(url, requestHeaders, body, responseType);
                        callback.success(response);
                    } catch (HttpStatusException hse) {
                        // HttpStatusException supplies its own code, while the client error below
                        // uses the HTTP status value, so a 404 becomes failure(404, message).
                        logger.error(hse.getMessage(), hse);
                        callback.failure(hse.getStatusCode(), hse.getMessage());
                    } catch (HttpClientErrorException httpErr) {
                        logger.error(httpErr.getMessage(), httpErr);
                        callback.failure(httpErr.getStatusCode().value(), httpErr.getMessage());
                    } catch (Throwable t) {
                        // Anything else, including errors, is reported with the fixed code 10001.
                        logger.error(t.getMessage(), t);
                        callback.failure(10001, t.getMessage());
                    }
                }
            };
            // Threads are named BkgdRest-1, BkgdRest-2 and so on, counting across all instances.
            String tname = "BkgdRest-".concat(String.valueOf(++threadCounter));
            Thread thread = new Thread(runnable, tname);
            thread.start();
        } catch (Throwable t) {
            // Reached when the thread cannot be created or started; the callback then fails on the
            // caller's own thread.
            logger.error(t.getMessage(), t);
            callback.failure(10001, t.getMessage());
        }
    }

}
