package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.b;

/**
 * Same as AnalyticsTracker but bound to a second tracking id. It keeps its own shared instance and
 * tracker.
 */
public class AnalyticsTrackerSecondary {

    private static AnalyticsTrackerSecondary instance = null;

    private GoogleAnalytics analytics;
    private b tracker;
    public static String trackingId = "UA-XXXXXXXX-2";

    private AnalyticsTrackerSecondary() {
        super();
    }

    private boolean isSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Any Exception or Error from the analytics calls is printed and swallowed. A failed send
     * never reaches the caller.
     */
    public static void sendEvent(Context context, String category,
                                 String action, String label, Long value) {
        AnalyticsTrackerSecondary track = AnalyticsTrackerSecondary.getInstance();
        if (track != null && track.isSupported()) {
            try {
                com.google.android.gms.analytics.a_2.b l = new com.google.android.gms.analytics.a_2.b();
                l.a(category);
                l.b(action);
                l.c(label);
                b t = track.getTracker(context);
                t.a(l.a());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendEvent(Context context, String category,
                                 String action, String label) {
        AnalyticsTrackerSecondary.sendEvent(context, category, action, label, null);
    }

    /**
     * The tracker is created once from trackingId and kept. Changing trackingId after the first
     * event does not switch trackers.
     */
    private b getTracker(Context context) {
        analytics = GoogleAnalytics.a(context.getApplicationContext());
        if (tracker == null) {
            tracker = analytics.a(trackingId);
        }
        return tracker;
    }

    private static AnalyticsTrackerSecondary getInstance() {
        if (instance == null) {
            instance = new AnalyticsTrackerSecondary();
        }
        return instance;
    }

}
