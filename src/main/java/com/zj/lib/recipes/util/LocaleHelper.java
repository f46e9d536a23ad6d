/*
 * Derives locale-specific asset file names and localized day titles, and can switch the app's
 * resource locale. getLanguageCode feeds getAssetFileName, which JsonAssetLoader uses, and
 * getDayTitleFromString parses a digit string before handing off to getDayTitle.
 */
package com.zj.lib.recipes.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zj.lib.recipes.R;

import java.util.Locale;

public class LocaleHelper {

    /**
     * A null locale gives "en"; Chinese codes get the country appended, e.g. zh with CN gives
     * "zh-CN", while fr with FR gives just "fr".
     */
    private static String getLanguageCode(Locale locale) {
        String languageCode = "en";
        if (locale != null) {
            languageCode = locale.getLanguage();
            String country = locale.getCountry();
            if (languageCode.startsWith("zh")) { // 中文带上国家代码
                languageCode += "-" + country;
            }
        }
        return languageCode;
    }

    public static String getAssetFileName(String baseName, Locale locale) {
        String languageCode = getLanguageCode(locale);
        // Any code starting with "en" maps to the unsuffixed file, e.g. "recipes.json"; "zh-TW"
        // gives "recipes_zh-TW.json".
        return languageCode.startsWith("en")
                ? baseName + ".json"
                : baseName + "_" + languageCode + ".json";
    }

    public static String getDayTitleFromString(Context context, String dayString) {
        // Null, empty or signed strings such as "-3" return ""; "12" gives getDayTitle(context,
        // 12). A digit string beyond int range makes parseInt throw out of this method.
        if (!TextUtils.isEmpty(dayString) && TextUtils.isDigitsOnly(dayString)) {
            return getDayTitle(context, Integer.parseInt(dayString));
        }
        return "";
    }

    public static String getDayTitle(Context context, int totalDay) {
        String dayTitle = "";
        // -1 means no day and yields "".
        if (totalDay != -1) {
            try {
                // Ukrainian picks one of two string resources by number: 1 and 10 to 85 use
                // recipes_dayx1, 2 to 9 use recipes_dayx2, and anything else, such as 0 or 86,
                // leaves the title "".
                if (TextUtils.equals(context.getResources().getConfiguration().locale.getLanguage(), "uk")) {
                    if (totalDay == 1 || (totalDay >= 10 && totalDay <= 85)) {
                        dayTitle = context.getString(R.string.recipes_dayx1, totalDay + "");
                    } else if (totalDay >= 2 && totalDay <= 9) {
                        dayTitle = context.getString(R.string.recipes_dayx2, totalDay + "");
                    }
                } else {
                    // Every other language uses recipes_dayx with the number passed as a string.
                    dayTitle = context.getString(R.string.recipes_dayx, totalDay + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dayTitle;
    }

    /**
     * set app locale
     */
    public static Locale setAppLocale(Context context, Locale locale) {
        // Changes the shared resources configuration in place and pushes it with
        // updateConfiguration; the given locale is returned even if that fails.
        try {
            Configuration config = context.getResources().getConfiguration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, null);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return locale;
    }
}
