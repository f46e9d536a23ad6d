/*
 * Sends Google Analytics events and exception reports for the library when AnalyticsConfig enables
 * them. Every send fetches a Tracker from GoogleAnalytics.getInstance for the id stored by
 * setTrackerId. Failures while building or sending a hit are printed and not rethrown.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;
import java.util.Random;

class TtsAnalytics {

    /**
     * Set through setTrackerId and read on every send; all callers share it.
     */
    private static String trackerId = null;

    private static TtsAnalytics instance = null;
    private GoogleAnalytics analytics;

    private TtsAnalytics() {

    }

    /**
     * @return true if we should send analytics events.
     */
    private boolean isAnalyticsEnabled(Context context) {
        // Requires API level 5 or higher and the AnalyticsConfig switch.
        return ((Build.VERSION.SDK_INT >= 5) && AnalyticsConfig.isGaEnabled(context));
    }

    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        // The tracker is created here, before sendEventTo checks whether analytics is enabled.
        sendEventTo(context, getInstance().getTracker(context), category, action, label, value);
    }

    private static void sendEventTo(Context context, Tracker tracker, String category, String action, String label, Long value) {
        TtsAnalytics instance = getInstance();
        if (instance == null) {
            return;
        }

        if (instance.isAnalyticsEnabled(context)) {
            try {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.setCategory(category); // Event category
                builder.setAction(action); // Event action
                builder.setLabel(label);   // Event label
                // A null value leaves the event without a value.
                if (value != null) {
                    builder.setValue(value); // Event value
                }
                Map<String, String> params = builder.build();
                tracker.send(params); // Send the event.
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

    public static void sendException(Context context, String description, Throwable throwable, boolean fatal) {
        TtsAnalytics instance = getInstance();
        if (instance == null) {
            return;
        }

        if (instance.isAnalyticsEnabled(context)) {
            try {
                HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
                // The description becomes, for example, "Exception-tts-lib-changeLanguage:"
                // followed by the message; a null message is appended as "null".
                builder.setDescription(description + ":" + throwable.getMessage());
                builder.setFatal(fatal);
                Tracker tracker = instance.getTracker(context);
                tracker.send(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    private Tracker getTracker(Context context) {
        return createTracker(context, trackerId);
    }

    private Tracker createTracker(Context context, String trackerId) {
        // Uses the application context and creates a new Tracker on every call.
        analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        return analytics.newTracker(trackerId);
    }

    private static TtsAnalytics getInstance() {
        if (instance == null) {
            instance = new TtsAnalytics();
        }
        return instance;
    }

    public static void setTrackerId(String id) {
        trackerId = id;
    }

    // 大约每 sampleRate 次发送一次事件
    public static void sendSampledEvent(Context context, String category, String action, String label, int sampleRate) {
        // nextInt returns 0 with chance 1/sampleRate. With sampleRate 10, about one call in ten is
        // sent, with the category suffixed " (1/10)". sampleRate must be positive or nextInt
        // throws.
        int i = new Random().nextInt(sampleRate);
        if (i == 0) {//满足条件
            sendEvent(context, category + " (1/" + sampleRate + ")", action, label);
        }
    }

}
