/*
 * Sends exercise events to Google Analytics through GaTracker, all under the category
 * "ExerciseAnalytics", with the action naming the event and the tags joined into one label. The
 * integer overloads turn their tags into strings and delegate to the string versions. trackPause
 * appends the pause time as a last tag. setTrackingId has to run before the first event, because
 * GaTracker builds its tracker only once.
 */
package com.cylalor.exerciseanalytics_lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class ExerciseAnalytics {
    /**
     * 初始GA
     */
    public static void setTrackingId(String trackingId) {
        GaTracker.setTrackingId(trackingId);
    }


    /**
     * 运动完成
     *
     * @param tags    事件标签
     */
    public static void trackComplete(Context context, String... tags) {
        track(context, "Complete", tags);
    }

    public static void trackComplete(Context context, int... tags) {
        trackComplete(context, toStrings(tags));
    }

    /**
     * 运动外流
     *
     * @param tags    事件标签
     */
    public static void trackOutFlow(Context context, String... tags) {
        track(context, "OutFlow", tags);
    }

    public static void trackOutFlow(Context context, int... tags) {
        trackOutFlow(context, toStrings(tags));
    }

    /**
     * Track App 暂停
     */
    public static void trackPause(Context context, long pauseTime, String... tags) {
        try {
            String[] args = new String[tags.length + 1];
            for (int i = 0; i < tags.length; i++) {
                args[i] = tags[i];
            }
            // For tags {"1","2"} and pauseTime 300 the label becomes "1-2-300"; a null tags array
            // throws above and is caught, so no event is sent.
            args[tags.length] = pauseTime + "";

            track(context, "Pause", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void track(Context context, String action, String... tags) {
        String label = "";
        if (tags != null) {
            for (String str : tags) {
                // Each tag gets a trailing dash, so {"a","b"} builds "a-b-", which the step below
                // cuts to "a-b"; null or empty tags leave an empty label.
                label += str + "-";
            }
            if (!TextUtils.isEmpty(label)) {
                label = label.substring(0, label.length() - 1);
            }
        }

        GaTracker.sendEvent(context, "ExerciseAnalytics", action, label);
        Log.e("--ExerciseAnalytics--", action + "---" + label);

    }

    private static String[] toStrings(int[] tags) {
        if (tags != null) {
            String[] args = new String[tags.length];
            for (int i = 0; i < tags.length; i++) {
                args[i] = tags[i] + "";
            }
            return args;
        }
        // A null input gives null, which track treats as having no tags.
        return null;
    }

}
