/*
 * Reports screens, events, ad events and exceptions to Google Analytics through one lazily created
 * singleton and tracker keyed by ThirtyDayManager.appId. The first getInstance call loads the
 * "enable_ga" preference into the static enabled flag. Every send path checks that flag and the
 * SDK level before building a hit. disable turns reporting off for the running process and stores
 * that choice for later runs. Exceptions and Errors thrown while a hit is built or sent are
 * printed and swallowed.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cylalor.thirtydaylib.ThirtyDayManager;

public class EventTracker {

    private static EventTracker instance = null;

    private GoogleAnalytics analytics;
    private Tracker tracker;
    /**
     * Copied from ThirtyDayManager.appId when this class initializes, and read again only when the
     * tracker is first created.
     */
    public static String trackingId = ThirtyDayManager.appId;

    /**
     * Stays true until getInstance loads the stored preference. If disable runs before the first
     * getInstance, that load reads back the false it committed.
     */
    private static boolean enabled = true;

    private EventTracker() {
        super();
    }

    private boolean isEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
            return enabled;
        }else {
            return false;
        }
    }

    public static void sendScreen(Context context, String screenName) {
        EventTracker track = EventTracker.getInstance(context);
        if (track != null && track.isEnabled()) {
            try {
                Tracker t = track.getTracker(context);
                t.setScreenName(screenName);
                t.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value argument is not put on the hit. Only category, action and label are sent.
     */
    public static void sendEvent(Context context, String category,
                                 String action, String label, Long value) {
        EventTracker track = EventTracker.getInstance(context);
        if (track != null && track.isEnabled()) {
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

    public static void logEvent(Context context, String category, String action, String label) {
        sendEvent(context, category, action, label, null);
    }

    /**
     * The joined text, for example "Fan-12_top-shown", goes to EventLogUtils and to logcat at
     * error level as well as to analytics.
     */
    public static void logAdEvent(Context context, String category,
                                  String action, String label) {
        EventTracker.sendEvent(context, category, action, label, null);
        EventLogUtils.log(context, category + "-" + action + "-" + label);
        Log.e("--ad_log--", category + "-" + action + "-" + label);
    }


    public static void logException(Context context, String category,
                                    Throwable e, boolean isfatal) {
        EventTracker track = EventTracker.getInstance(context);
        if (track != null && track.isEnabled()) {
            try {
                HitBuilders.ExceptionBuilder exceptionBuilder = new HitBuilders.ExceptionBuilder();

                // The description is the tag and the message, for example "EmailUtils-2:" followed
                // by the exception text. A null message shows as "null".
                exceptionBuilder.setDescription(category + ":" + e.getMessage());
                exceptionBuilder.setFatal(isfatal);
                Tracker t = track.getTracker(context);
                t.send(exceptionBuilder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }

    private Tracker getTracker(Context context) {
        analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        if (tracker == null) {
            tracker = analytics.newTracker(trackingId);
        }
        return tracker;
    }

    private static EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
            // Read only on the first call in a process. After that only disable changes the flag.
            enabled = PrefUtils.getBoolean(context, "enable_ga", true);
        }
        return instance;
    }

    public static void disable(Context context) {
        enabled = false;
        // commit() writes synchronously: this runs in the crash handler, before the process ends.
        context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE).edit().putBoolean("enable_ga", false).commit();
    }

    /**
     * The two native-card names are shortened case-insensitively and other types pass through
     * unchanged. The action becomes type_affiliatedId_position, for example "Admob_12_top". A null
     * adType throws here, before any catch.
     */
    public static void logAdClick(Context context, String adType, String affiliatedId, String adPosi, String des) {
        if (adType.equalsIgnoreCase("Fan Native Card")) {
            adType = "Fan";
        } else if (adType.equalsIgnoreCase("Admob Native Card")) {
            adType = "Admob";
        }
        EventTracker.logAdEvent(context, "\u5E7F\u544A\u7EDF\u8BA1", adType + "_" + affiliatedId + "_" + adPosi, des);
    }
}
