package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.b;

/**
 * Sends events under a fixed tracking id through one shared tracker, which is created lazily.
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance = null;

    private GoogleAnalytics analytics;
    private b tracker;
    public static String trackingId = "UA-XXXXXXXX-1";

    private AnalyticsTracker() {
        super();
    }

    /**
     * ECLAIR is API 5, so this holds on any device able to run the app.
     */
    private boolean isSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Any Exception or Error from the analytics calls is printed and swallowed, so tracking never
     * fails the caller.
     */
    public static void sendEvent(Context context, String category,
                                 String action, String label, Long value) {
        AnalyticsTracker track = AnalyticsTracker.getInstance();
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
        AnalyticsTracker.sendEvent(context, category, action, label, null);
    }

    /**
     * The analytics object is fetched again on every call, always from the application context.
     * The tracker is built only once, so changing trackingId after the first event has no effect.
     */
    private b getTracker(Context context) {
        analytics = GoogleAnalytics.a(context.getApplicationContext());
        if (tracker == null) {
            tracker = analytics.a(trackingId);
        }
        return tracker;
    }

    private static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

}
