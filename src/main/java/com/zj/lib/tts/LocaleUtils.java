/*
 * Converts between Locale objects and the "language-country" strings used for sound folder names
 * and the voice_language preference, and can switch the locale of the app's resources.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

class LocaleUtils {
    /**
     * Overwrites the locale in the current resource configuration and applies it. Failures are
     * printed, and Exceptions are also reported to analytics. The argument is returned either way.
     */
    public static Locale setLocale(Context context, Locale locale) {
        try {
            Configuration conf = context.getResources().getConfiguration();//获取当前的设置
            conf.locale = locale;//改过来
            context.getResources().updateConfiguration(conf, null);//写回去
        } catch (Exception e) {
            e.printStackTrace();
            TtsAnalytics.sendException(context, "Exception-tts-lib-changeLanguage", e, false);
        } catch (Error e) {
            e.printStackTrace();
        }
        return locale;
    }

    public static String localeToString(Locale locale) {
        String sLocale = "";
        if (locale != null) {
            sLocale = locale.getLanguage() + "-" + locale.getCountry();
        } else {
            // A null locale falls back to English, whose country is empty, so the result is "en-".
            sLocale = Locale.ENGLISH.getLanguage() + "-" + Locale.ENGLISH.getCountry();
        }
        return sLocale;
    }

    public static Locale parseLocale(Context context, String voiceLocale) {
        Locale locale;
        if (!voiceLocale.equals("")) {
            // Only the first two parts are used: "zh-CN" becomes Locale("zh","CN") and "fr"
            // becomes Locale("fr"). A value made only of dashes splits into no parts and uses the
            // configuration locale, as an empty value does.
            String[] locales = voiceLocale.split("-");
            if (locales.length == 1) {
                //如果只有一个
                locale = new Locale(locales[0]);
            } else if (locales.length > 1) {
                locale = new Locale(locales[0], locales[1]);
            } else {
                //为了避免多个-
                locale = context.getResources().getConfiguration().locale;
            }
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }
}
