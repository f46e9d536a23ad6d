/*
 * Reads and writes typed values in the private preferences file "thirtyDayFit". CrashHandler
 * writes its feature flags straight into the same file, so getBoolean here can read them back. The
 * generic getters and setters take the key and default from the caller, while the unit, last-input
 * and target-weight methods use fixed keys and defaults. Every write uses apply(), which updates
 * the in-memory values at once and saves to disk in the background.
 */
package loseweight.forwomen.workout.fitness.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    /**
     * Every method opens the file by name through here; within one process the platform returns
     * the same SharedPreferences object for a given name, so all callers share one in-memory copy.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE);
    }

    /**
     * The static synchronized methods lock on the AppPrefs class, so these generic reads and
     * writes run one at a time across threads; the fixed-key methods from getWeightUnit onward
     * take no lock.
     */
    public static synchronized int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static synchronized void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static synchronized String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static synchronized void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static synchronized boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static synchronized void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * This reads exactly the same value as getInt for the same key and default.
     */
    public static synchronized int getIntValue(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    /**
     * defaultValue is unboxed for the platform call, so it must not be null; the stored long comes
     * back boxed.
     */
    public static synchronized Long getLong(Context context, String key, Long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    /**
     * value is unboxed the same way and must not be null.
     */
    public static synchronized void putLong(Context context, String key, Long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static int getWeightUnit(Context context) {
        return getPrefs(context).getInt( "weight_unit", 0);
    }

    public static void setWeightUnit(Context context, int weightUnit) {
        getPrefs(context).edit().putInt( "weight_unit", weightUnit).apply();
    }

    public static int getHeightUnit(Context context) {
        // Height unit falls back to 3 when it was never set, while weight unit falls back to 0.
        return getPrefs(context).getInt( "height_unit", 3);
    }

    public static void setHeightUnit(Context context, int heightUnit) {
        getPrefs(context).edit().putInt( "height_unit", heightUnit).apply();
    }

    public static void setLastInputHeight(Context context, float height) {
        getPrefs(context).edit().putFloat( "last_input_height", height).apply();
    }

    public static float getLastInputHeight(Context context) {
        return getPrefs(context).getFloat( "last_input_height", 0f);
    }

    public static void setLastInputWeight(Context context, float weight) {
        getPrefs(context).edit().putFloat( "last_input_weight", weight).apply();
    }

    public static float getLastInputWeight(Context context) {
        // Falls back to 143.3 when no weight was saved, whereas height and target weight fall back
        // to 0.
        return getPrefs(context).getFloat( "last_input_weight", 143.3f);
    }

    public static void setTargetWeight(Context context, float targetWeight) {
        getPrefs(context).edit().putFloat("target_weight", targetWeight).apply();
    }

    public static float getTargetWeight(Context context) {
        return getPrefs(context).getFloat("target_weight", 0);
    }

    /**
     * Removes every key in this file, including the flags CrashHandler writes and the account and
     * sync fields DriveSync stores here.
     */
    public static void clearAll(Context context) {
        getPrefs(context).edit().clear().apply();
    }
}
