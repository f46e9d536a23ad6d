/*
 * Static helpers that send Google Analytics events through one lazily created instance holding a
 * single Tracker. The tracking id is a static field shared by all callers and is read only when
 * the Tracker is first created, so it has to be set before the first event. logEvent also writes
 * each event to the error log, and sendEventSampled passes only a random share of its calls on to
 * logEvent. Any Exception or Error while sending is printed and swallowed.
 */
package com.zj.lib.guidetips;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

public class AnalyticsHelper {
    private static AnalyticsHelper instance = null;
    private static String trackingId = null;
    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;

    private AnalyticsHelper() {
    }

    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        AnalyticsHelper analyticsHelper = getInstance();
        if (analyticsHelper == null) {
            return;
        }
        try {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(category);
            eventBuilder.setAction(action);
            eventBuilder.setLabel(label);
            analyticsHelper.getTracker(context).send(eventBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    public static void logEvent(Context context, String category, String action, String label) {
        Log.e("--exercise-lib--", category + " " + action + " " + label);
        sendEvent(context, category, action, label, null);
    }

    private Tracker getTracker(Context context) {
        // The GoogleAnalytics instance is fetched on every call, but the Tracker is built only
        // once, using whatever tracking id was set at that moment.
        googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        if (tracker == null) {
            tracker = googleAnalytics.newTracker(trackingId);
        }
        return tracker;
    }

    private static AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public static void setTrackingId(String trackingId) {
        AnalyticsHelper.trackingId = trackingId;
    }

    /**
     * nextInt(100) yields 0 to 99, so samplingRate acts as a percentage. A rate of 10 lets 10 of
     * the 100 values through, about one call in ten; 0 or less never logs and 100 or more always
     * does.
     */
    public static void sendEventSampled(Context context, String category, String action, String label, int samplingRate) {
        Random rand = new Random();
        int r = rand.nextInt(100);

        if (r < samplingRate) {
            logEvent(context, category, action, label);
        }
    }
}
