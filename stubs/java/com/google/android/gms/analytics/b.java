// Stand-in for Google Analytics' Tracker under its obfuscated name (the Play services client is replaced as a whole, see README): the same tracker.
package com.google.android.gms.analytics;

import java.util.Map;

public class b extends Tracker {

    b(String trackingId) {
        super(trackingId);
    }

    /** setScreenName */
    public void a(String screenName) {
        setScreenName(screenName);
    }

    /** send */
    public void a(Map<String, String> hit) {
        send(hit);
    }
}
