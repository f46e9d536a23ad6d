/*
 * Wraps the private "SevenMins-TTS" preferences file with typed getters and setters, which the TTS
 * code uses for the engine name and the mute flags. Every method locks on the Prefs class. Writes
 * use apply, which updates the in-memory values at once and saves them to disk in the background.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.content.SharedPreferences;

class Prefs {

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SevenMins-TTS", Context.MODE_PRIVATE);
    }


    public static synchronized String getString(Context context, String key, String defval) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defval);
    }

    public static synchronized void putString(Context context, String key, String val) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putString(key, val).apply();
    }

    public static synchronized boolean getBoolean(Context context, String key, boolean defval) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, defval);
    }

    public static synchronized void putBoolean(Context context, String key, boolean val) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putBoolean(key, val).apply();
    }

}
