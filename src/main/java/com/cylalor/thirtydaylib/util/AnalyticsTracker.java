/*
 * Sends Google Analytics event hits through one tracker, created lazily on first use from the
 * static trackingId. Each sendEvent call gets the singleton and checks the SDK level. It then
 * builds an event from the category, action and label and sends it. Any Exception or Error raised
 * on the way is printed and swallowed, so a failed hit never reaches the caller.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {

    private static AnalyticsTracker instance = null;

    private GoogleAnalytics analytics;
    private Tracker tracker;
    /**
     * Read only when the tracker is first created, so a value assigned after the first sendEvent
     * does not change where hits go.
     */
    public static String trackingId = "UA-XXXXXXXX-1";

    private AnalyticsTracker() {
        super();
    }

    private boolean isSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
            return true;
        }else {
            return false;
        }
    }

    public static void sendEvent(Context context, String category,
                                 String action, String label, Long value) {
        AnalyticsTracker track = AnalyticsTracker.getInstance();
        // getInstance never returns null here, so the SDK-level test is what actually decides
        // whether a hit is sent.
        if (track != null && track.isSupported()) {
            try {
                HitBuilders.EventBuilder l = new HitBuilders.EventBuilder();
                l.setCategory(category);
                l.setAction(action);
                l.setLabel(label);
                Tracker t = track.getTracker(context);
                t.send(l.build());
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

    private Tracker getTracker(Context context) {
        // The analytics field is reassigned on every call from the application context, while the
        // tracker is created only once and then reused.
        analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        if (tracker == null) {
            tracker = analytics.newTracker(trackingId);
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
