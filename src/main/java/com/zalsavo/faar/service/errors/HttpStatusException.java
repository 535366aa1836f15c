/*
 * Carries the HTTP status code of an error response, alongside the message, as an unchecked
 * exception.
 */
package com.zalsavo.faar.service.errors;

/**
 * The server answered with an error status.
 */
public class HttpStatusException extends RuntimeException {
    private final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
