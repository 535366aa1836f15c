package com.zalsavo.faar.service.errors;

/**
 * A request could not be built or sent.
 */
public class RequestException extends RuntimeException {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
