package com.zalsavo.faar.json;

/**
 * An object could not be written as JSON.
 */
public class JsonWriteException extends Exception {
    public JsonWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
