// Stand-in for the Altamob SDK's error (not served here): an error code and message telling why no ad loaded.
package com.mobi.sdk;

public class ADError {
    public final int errorCode;
    private final String message;

    ADError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
