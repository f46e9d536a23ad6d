// Stand-in for Facebook Audience Network's error (not served here): a message telling why an ad did not load.
package com.facebook.ads;

/**
 * Holds only a message, unlike the library's AdError, which also takes an error code in its
 * constructor, returns it from getErrorCode and has constants such as NO_FILL.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
