/*
 * Every accessor opens the same file by name and writes with apply(), which updates the in-memory
 * values at once and saves to disk in the background, so a read right after a put sees the new
 * value. The counters below read the stored value, add to it and put the sum back.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zj.lib.tts.TtsManager2;

/**
 * Static accessors for the "thirtyDayFit" preferences file, the same file the app's AppPrefs
 * uses, so values written through one are read through the other.
 */
public class PrefUtils {
    /**
     * Android caches SharedPreferences per name, so this lookup on every call returns the same
     * object.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static Long getLong(Context context, String key, Long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, Long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * A user counts as new until a first workout or rest day was done or a backup was restored.
     */
    public static boolean isNewUser(Context context) {
        // Reads "has_do_exercise" with a default of false, so a fresh install counts as new.
        return !getBoolean(context, "has_do_exercise", false);
    }

    /**
     * Sound is on unless "all sounds" is muted in the voice settings.
     */
    public static boolean isSoundOn(Context context) {
        return !TtsManager2.isAllSoundMuted(context);
    }

    /**
     * Adds millis to "total_times": 60,000 stored plus 30,000 stores 90,000.
     */
    public static void addTotalTime(Context context, long millis) {
        putLong(context, "total_times", getTotalTimes(context) + millis);
    }

    public static long getTotalTimes(Context context) {
        return getLong(context, "total_times", 0L);
    }

    /**
     * The count reads as 0 when missing, so the first call stores 1.
     */
    public static void increaseWorkoutCount(Context context) {
        putInt(context, "total_workouts", getTotalWorkouts(context) + 1);
    }

    public static int getTotalWorkouts(Context context) {
        return getInt(context, "total_workouts", 0);
    }

    /**
     * Goes through saveCompletedCount, which writes the same "today_exercise_time" key: 40 stored
     * plus 20 stores 60.
     */
    public static void addTodayExerciseTime(Context context, int time) {
        saveCompletedCount(context, getInt(context, "today_exercise_time", 0) + time);
    }

    public static void saveCompletedCount(Context context, int count) {
        putInt(context, "today_exercise_time", count);
    }

    public static void saveLastTime(Context context, long time) {
        putLong(context, "exercise_start_time", time);
    }

    public static void clearCompletionFlag(Context context) {
        putBoolean(context, "first_exercise", false);
    }

    /**
     * The weight unit defaults to 0 and the height unit to 3 when nothing is stored; both are
     * stored as given, with no range check.
     */
    public static int getWeightUnit(Context context) {
        return getInt(context, "weight_unit", 0);
    }

    public static void setWeightUnit(Context context, int unit) {
        putInt(context, "weight_unit", unit);
    }

    public static int getHeightUnit(Context context) {
        return getInt(context, "height_unit", 3);
    }

    public static void setHeightUnit(Context context, int unit) {
        putInt(context, "height_unit", unit);
    }
}
