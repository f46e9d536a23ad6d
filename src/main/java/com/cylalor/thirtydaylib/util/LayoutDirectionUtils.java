/*
 * Locale codes flow from getLocale through getLocaleCode into setLocale, which rewrites the
 * resources' configuration. isRtl reads the locale from that configuration, so it follows the last
 * locale applied rather than the device default.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Locale;

/**
 * Locale helpers. A locale code is a language, optionally followed by "_" and a country, such as
 * "en" or "pt_BR". Language numbers index languageNames; -1 is the device language.
 */
public class LayoutDirectionUtils {
    /**
     * Must keep the same order and length as languageCodes, because one index picks from both
     * arrays.
     */
    public static String[] languageNames = {"English", "Deutsch", "Español", "Français", "Italiano",
            "Nederlands", "Português", "Русский", "Svenska"};
    private static final String[] languageCodes = {"en", "de", "es", "fr", "it", "nl", "pt", "ru", "sv"};

    public static boolean isRtl(Context context) {
        return TextUtils.getLayoutDirectionFromLocale(context.getResources().getConfiguration().locale)
                == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Makes the context's resources use the given locale code.
     */
    public static void setLocale(Context context, String code) {
        // "pt_BR" splits into "pt" and "BR" for a language-and-country locale, "en" gives a
        // language-only locale, and any parts after the second are ignored.
        String[] parts = code.split("_");
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        // Pushes the changed configuration, so strings loaded afterwards from these resources use
        // the new locale.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static String getDefaultLocale(Context context) {
        return getLocaleCode(context, Locale.getDefault());
    }

    public static String getLocaleCode(Context context, Locale locale) {
        // Locale("pt") has no country and gives "pt"; a Portuguese locale with country BR gives
        // "pt_BR".
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage()
                : locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Applies language number index to the context and returns its locale.
     */
    public static Locale getLocale(Context context, int index) {
        // Index -1, or any index out of range, falls back to the device locale; index 6 gives
        // Locale("pt").
        Locale locale = index < 0 || index >= languageCodes.length ? Locale.getDefault() : new Locale(languageCodes[index]);
        setLocale(context, getLocaleCode(context, locale));
        return locale;
    }

    public static String getLanguageName(Context context) {
        // The key is spelled "langage_index"; a missing or out-of-range value shows the device
        // language named in itself, such as "Deutsch" on a German device.
        int index = PrefUtils.getInt(context, "langage_index", -1);
        return index < 0 || index >= languageNames.length ? Locale.getDefault().getDisplayLanguage(Locale.getDefault())
                : languageNames[index];
    }

    /**
     * Day and short month in the locale's order, e.g. "MMM d" for English.
     */
    public static String getDatePattern(Locale locale) {
        return DateFormat.getBestDateTimePattern(locale, "MMMd");
    }
}
