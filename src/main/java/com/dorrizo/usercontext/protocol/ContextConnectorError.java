/*
 * Error constants, each pairing the numeric code and the message that callers receive together.
 */
package com.dorrizo.usercontext.protocol;

/**
 * Errors the context connector reports to callers through ResultCallback.failure(code, message).
 */
public enum ContextConnectorError {
    /**
     * The only constant: 1001 and its message are what getErrorCode() and getErrorMessage()
     * return.
     */
    NOT_REGISTERED_ERROR(1001, "User is not registered");

    private final int errorCode;
    private final String errorMessage;

    ContextConnectorError(final int errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
