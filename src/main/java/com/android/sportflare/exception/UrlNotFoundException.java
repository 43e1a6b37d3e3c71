package com.android.sportflare.exception;

/**
 * Thrown when a URL can't be read.
 */
public class UrlNotFoundException extends Exception {

    public UrlNotFoundException(int code, String message) {
        super(code + " " + message);
    }
}
