/*
 * Keeps one lazily created GaTracker and its Google Analytics Tracker, and turns each sendEvent
 * call into an event hit on that tracker. The tracking id is static state that is read only when
 * the tracker is first made, so a later setTrackingId call does not reach an existing tracker.
 * Failures while building or sending a hit, Errors included, are printed and dropped rather than
 * passed to callers.
 */
package com.cylalor.exerciseanalytics_lib;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GaTracker {
    private static String trackingId = null;
    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;
    private static GaTracker instance = null;

    private GaTracker() {
    }

    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        GaTracker gaTracker = getInstance();
        if (gaTracker != null) {
            try {
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                eventBuilder.setCategory(category);
                eventBuilder.setAction(action);
                eventBuilder.setLabel(label);
                // A null value leaves the hit without a value; the four-argument overload always
                // passes null.
                if (value != null) {
                    eventBuilder.setValue(value);
                }

                Tracker tracker = gaTracker.getTracker(context);
                tracker.send(eventBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        sendEvent(context, category, action, label, null);
    }

    private Tracker getTracker(Context context) {
        // The GoogleAnalytics instance is fetched on every call, but the tracker is created only
        // once, from whatever trackingId holds at that moment.
        googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        if (tracker == null) {
            tracker = googleAnalytics.newTracker(trackingId);
        }
        return tracker;
    }

    private static GaTracker getInstance() {
        if (instance == null) {
            instance = new GaTracker();
        }
        return instance;
    }

    public static void setTrackingId(String trackingId) {
        GaTracker.trackingId = trackingId;
    }

}
