/*
 * Wraps the private "Recipes" SharedPreferences file with typed static getters and setters. On top
 * of them it stores a locale, shifts day-finished flags and keeps the diet type. Typed setters
 * write with apply, while clearAll and setLocale use commit, which waits until the write is done.
 * The locale is stored as language or language_country and parsed back by getLocale; the diet type
 * is an int where 1 means vegetarian.
 */
package com.zj.lib.recipes.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

public class RecipesPrefs {

    /**
     * Fetches the preferences file by name on each call; every helper here goes through it, so all
     * keys share one file.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("Recipes", Context.MODE_PRIVATE);
    }

    public static synchronized int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static synchronized void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static synchronized boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static synchronized void setBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The boxed defaultValue is unboxed when passed to getLong, so a null default throws
     * NullPointerException.
     */
    public static synchronized Long getLong(Context context, String key, Long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static synchronized void setLong(Context context, String key, Long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Removes every key in the file, including the locale, day flags and diet type, and waits for
     * the write to finish.
     */
    public static void clearAll(Context context) {
        getPrefs(context).edit().clear().commit();
    }

    public static void setLocale(Context context, Locale locale) {
        // A null locale leaves the stored value untouched.
        if (locale != null) {
            String languageCode = "";
            languageCode += locale.getLanguage();
            String country = locale.getCountry();
            // The country is appended only when present: English with country US is stored as
            // en_US, and French with no country as fr.
            if (!TextUtils.isEmpty(country)) {
                languageCode += "_";
                languageCode += country;
            }

            getPrefs(context).edit().putString("", languageCode).commit();
        }
    }

    public static Locale getLocale(Context context) {
        // Reads the value that setLocale writes under the same key; an empty result means nothing
        // has been stored.
        String languageCode = getPrefs(context).getString("", "");
        if (!TextUtils.isEmpty(languageCode)) {
            // en_US splits into two parts and gives new Locale("en", "US"), and fr gives one part.
            // Any other count, such as three parts, falls through to the default.
            String[] splitLan = languageCode.split("_");
            if (splitLan.length == 1) {
                return new Locale(splitLan[0]);
            } else if (splitLan.length == 2) {
                return new Locale(splitLan[0], splitLan[1]);
            }
        }
        // The fallback is the locale of the current configuration of the context's resources.
        return context.getResources().getConfiguration().locale;
    }

    // Copies the finished flags of the old day keys onto the day keys 1 to 30.
    public static void migrateDayKeys(Context context) {
        // The old keys skip day 1 and days 4 to 7, running 2, 3, then 8 to 35. That makes thirty
        // entries, which pair with newDatas by index.
        String[] oldDatas = new String[]{"recipes_30days_day_" + "2",
                "recipes_30days_day_" + "3",
                "recipes_30days_day_" + "8",
                "recipes_30days_day_" + "9",
                "recipes_30days_day_" + "10",
                "recipes_30days_day_" + "11",
                "recipes_30days_day_" + "12",
                "recipes_30days_day_" + "13",
                "recipes_30days_day_" + "14",
                "recipes_30days_day_" + "15",
                "recipes_30days_day_" + "16",
                "recipes_30days_day_" + "17",
                "recipes_30days_day_" + "18",
                "recipes_30days_day_" + "19",
                "recipes_30days_day_" + "20",
                "recipes_30days_day_" + "21",
                "recipes_30days_day_" + "22",
                "recipes_30days_day_" + "23",
                "recipes_30days_day_" + "24",
                "recipes_30days_day_" + "25",
                "recipes_30days_day_" + "26",
                "recipes_30days_day_" + "27",
                "recipes_30days_day_" + "28",
                "recipes_30days_day_" + "29",
                "recipes_30days_day_" + "30",
                "recipes_30days_day_" + "31",
                "recipes_30days_day_" + "32",
                "recipes_30days_day_" + "33",
                "recipes_30days_day_" + "34",
                "recipes_30days_day_" + "35"};
        // All old values are read before any write because the old and new key sets overlap;
        // writing in place would overwrite flags not yet read. For example, new day 3 takes old
        // day 8 while old day 3 moves to new day 2.
        boolean[] datas = new boolean[oldDatas.length];
        for (int i = 0; i < oldDatas.length; i++) {
            // Missing keys read as false, so an absent old day becomes unfinished.
            datas[i] = RecipesPrefs.getBoolean(context, oldDatas[i], false);
        }
        String[] newDatas = new String[]{"recipes_30days_day_" + "1",
                "recipes_30days_day_" + "2",
                "recipes_30days_day_" + "3",
                "recipes_30days_day_" + "4",
                "recipes_30days_day_" + "5",
                "recipes_30days_day_" + "6",
                "recipes_30days_day_" + "7",
                "recipes_30days_day_" + "8",
                "recipes_30days_day_" + "9",
                "recipes_30days_day_" + "10",
                "recipes_30days_day_" + "11",
                "recipes_30days_day_" + "12",
                "recipes_30days_day_" + "13",
                "recipes_30days_day_" + "14",
                "recipes_30days_day_" + "15",
                "recipes_30days_day_" + "16",
                "recipes_30days_day_" + "17",
                "recipes_30days_day_" + "18",
                "recipes_30days_day_" + "19",
                "recipes_30days_day_" + "20",
                "recipes_30days_day_" + "21",
                "recipes_30days_day_" + "22",
                "recipes_30days_day_" + "23",
                "recipes_30days_day_" + "24",
                "recipes_30days_day_" + "25",
                "recipes_30days_day_" + "26",
                "recipes_30days_day_" + "27",
                "recipes_30days_day_" + "28",
                "recipes_30days_day_" + "29",
                "recipes_30days_day_" + "30"};

        // Every new key from 1 to 30 is written, so a new day whose old key was missing is set to
        // false. Old keys 31 to 35 keep their values.
        for (int i = 0; i < newDatas.length; i++) {
            RecipesPrefs.setBoolean(context, newDatas[i], datas[i]);
        }
    }


    public static boolean isVegetarian(Context context) {
        // Diet type 1 is vegetarian, the code DietTypeHolder sends for its vegetarian option.
        return RecipesPrefs.getDietType(context) == 1;
    }

    public static int getDietType(Context context) {
        // Defaults to 0, the standard diet code, when no type has been saved.
        return RecipesPrefs.getInt(context, "diet_type", 0);
    }

    public static void setDietType(Context context, int type) {
        RecipesPrefs.setInt(context, "diet_type", type);
    }
}
