// Stand-in for the ad SDK's error (not served here): a message telling why an ad did not load.
package com.obrobex.baseadlib.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
