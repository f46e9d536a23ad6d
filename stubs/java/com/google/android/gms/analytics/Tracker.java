// Stand-in for Google Analytics' Tracker (the Play services client is replaced as a whole, see README): keeps every hit sent, with its tracker id ("&tid") and screen ("&cd"), in HITS.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    public static final List<Map<String, String>> HITS = new CopyOnWriteArrayList<>();
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("&tid", trackingId);
        if (screenName != null) sent.put("&cd", screenName);
        // Nothing goes over the network, unlike the real Tracker, which dispatches hits to Google
        // Analytics.
        HITS.add(sent);
    }
}
