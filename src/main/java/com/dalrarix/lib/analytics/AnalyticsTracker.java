/*
 * Sends Google Analytics event and exception hits through one lazily created process-wide
 * instance. setTrackingId must be called before the first hit, because getTracker builds its
 * Tracker from the id only once and then keeps it. With no id set, getTracker returns null,
 * sending fails inside the try blocks, and the hit is dropped. Every Exception or Error thrown
 * while building or sending a hit is printed and swallowed, so callers never see analytics
 * failures.
 */
package com.dalrarix.lib.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AnalyticsTracker instance = null;
    private Tracker tracker;
    private String trackingId;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Returns null while the tracking id is null or empty. Otherwise it creates the Tracker on
     * first use from the application context and returns that same Tracker afterwards, even if the
     * id later changes.
     */
    private Tracker getTracker(Context context) {
        if (TextUtils.isEmpty(trackingId)) {
            return null;
        }
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(trackingId);
        }
        return tracker;
    }

    private boolean isSdkSupported() {
        // ECLAIR is API level 5, so this holds on any device running that release or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public void sendEvent(Context context, String category, String action, String label, Long value) {
        AnalyticsTracker analyticsTracker = getInstance();
        if (analyticsTracker == null || !analyticsTracker.isSdkSupported()) {
            return;
        }

        try {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(category);
            eventBuilder.setAction(action);
            eventBuilder.setLabel(label);
            // The value is optional; a null value leaves it unset on the hit.
            if (value != null) {
                eventBuilder.setValue(value.longValue());
            }
            analyticsTracker.getTracker(context).send(eventBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    public void sendEventAlias(Context context, String category, String action, String label, Long value) {
        sendEvent(context, category, action, label, value);
    }

    public void trackException(Context context, String action, Throwable e, boolean fatal) {
        AnalyticsTracker analyticsTracker = getInstance();
        if (analyticsTracker == null || !analyticsTracker.isSdkSupported()) {
            return;
        }

        try {
            HitBuilders.ExceptionBuilder exceptionBuilder = new HitBuilders.ExceptionBuilder();
            // Joins action and message with a colon, e.g. action "sync" and message "timeout" give
            // "sync:timeout"; a null message appears as "null".
            exceptionBuilder.setDescription(action + ":" + e.getMessage());
            exceptionBuilder.setFatal(fatal);
            analyticsTracker.getTracker(context).send(exceptionBuilder.build());
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }
}
