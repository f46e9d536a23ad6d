/*
 * Sends Google Analytics event hits in the same way as AnalyticsTracker, but through its own
 * singleton, its own cached tracker and its own trackingId. Callers pick this class to report to
 * the second ID. Exceptions and Errors thrown while the hit is built or sent are printed and
 * swallowed.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTrackerSecondary {

    private static AnalyticsTrackerSecondary instance = null;

    private GoogleAnalytics analytics;
    private Tracker tracker;
    /**
     * Kept apart from AnalyticsTracker.trackingId. It is read once, when this class's tracker is
     * first created, so later changes are ignored.
     */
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

    public static void sendEvent(Context context, String category,
                                 String action, String label, Long value) {
        AnalyticsTrackerSecondary track = AnalyticsTrackerSecondary.getInstance();
        // The singleton is always non-null at this point, so only the SDK-level check can skip the
        // hit.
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
        AnalyticsTrackerSecondary.sendEvent(context, category, action, label, null);
    }

    private Tracker getTracker(Context context) {
        // The tracker is built on the first call and reused afterwards. The context passed then
        // fixes the analytics instance it comes from.
        analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        if (tracker == null) {
            tracker = analytics.newTracker(trackingId);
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
