package com.zalsavo.faar.service;

/**
 * Receives the outcome of an asynchronous call: either the result or an error code with a message.
 * Error codes are HTTP statuses, 10001 for any other failure and 20000 for client-only mode.
 */
public interface ResultCallback<T> {
    void success(T result);

    void failure(int errorCode, String message);
}
