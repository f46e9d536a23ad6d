/*
 * Holds process-wide static settings for the recipe screens: the activity to go to on leaving, a
 * source name, two transition animation pairs, three ad loaders, a locale override and two
 * randomly chosen overlay-ad images. configure packs its four animation ids into two arrays and
 * passes everything to applyConfig, which writes the static fields. The activities read these
 * fields directly, so configure has to run before the main recipes screen is opened. openRecipes
 * runs a one-time prefs migration behind a stored flag and then launches that screen. getLocale
 * prefers the in-memory override over the stored locale.
 */
package com.zj.lib.recipes;

import android.app.Activity;
import android.content.Context;

import com.zj.lib.recipes.prefs.RecipesPrefs;
import com.obrobex.baseadlib.ads.AdLoader;

import java.util.Locale;
import java.util.Random;

public class RecipesConfig {

    // 下一个界面
    public static Class<?> nextActivityClass;
    // 来源
    public static String sourceName;
    /**
     * Each pair is {enterAnim, exitAnim}, matching the argument order of
     * overridePendingTransition; while a field is null, the activities skip the transition
     * override.
     */
    public static int[] finishTransitionRes = null;
    public static int[] startTransitionRes = null;

    // 情趣广告
    public static int funnyAdImageRes;
    public static int funnyAdImageResSecond;
    /**
     * Pool of eleven images; applyConfig draws the two shown image ids from it.
     */
    public static int[] funnyAdImageResources = {
            R.drawable.ic_funnyad_0,
            R.drawable.ic_funnyad_1,
            R.drawable.ic_funnyad_2,
            R.drawable.ic_funnyad_3,
            R.drawable.ic_funnyad_4,
            R.drawable.ic_funnyad_5,
            R.drawable.ic_funnyad_6,
            R.drawable.ic_funnyad_7,
            R.drawable.ic_funnyad_8,
            R.drawable.ic_funnyad_9,
            R.drawable.ic_funnyad_10
    };
    public static boolean funnyAdEnabled = true;


    public static boolean interstitialEnabled = true;

    public static AdLoader primaryAd;
    public static AdLoader secondaryAd;
    public static AdLoader tertiaryAd;

    public static Locale overrideLocale = null;

    /**
     * 设置配置
     *
     * @param nextActivityClass 设置跳转界面
     * @param sourceName 设置来源
     */
    public static void configure(Class<?> nextActivityClass,
                                 String sourceName,
                                 int finishEnterAnim, int finishExitAnim,
                                 int startEnterAnim, int startExitAnim,
                                 boolean privateAdEnabled,
                                 AdLoader primaryAd, AdLoader secondaryAd,
                                 AdLoader tertiaryAd) {
        // Enter comes before exit because the activities pass index 0 and index 1 straight to
        // overridePendingTransition.
        int[] finishTransitionRes = new int[]{
                finishEnterAnim, finishExitAnim
        };
        int[] startTransitionRes = new int[]{
                startEnterAnim, startExitAnim
        };
        // configure always passes true for interstitialEnabled, so only applyConfig itself can
        // store false.
        applyConfig(nextActivityClass, sourceName, finishTransitionRes, startTransitionRes, privateAdEnabled,
                true, primaryAd, secondaryAd, tertiaryAd);
    }

    private static void applyConfig(Class<?> nextActivityClass, String sourceName, int[] finishTransitionRes, int[] startTransitionRes, boolean privateAdEnabled, boolean interstitialEnabled, AdLoader primaryAd, AdLoader secondaryAd, AdLoader tertiaryAd) {
        // 配置下一个界面
        RecipesConfig.nextActivityClass = nextActivityClass;
        RecipesConfig.sourceName = sourceName;
        RecipesConfig.finishTransitionRes = finishTransitionRes;
        RecipesConfig.startTransitionRes = startTransitionRes;

        // 配置情趣广告
        Random random = new Random();
        // nextInt(11) yields 0 to 10, so every index in the pool is valid.
        funnyAdImageRes = funnyAdImageResources[random.nextInt(funnyAdImageResources.length)];
        // This is an independent second draw, so it can pick the same image as the first one.
        funnyAdImageResSecond = funnyAdImageResources[random.nextInt(funnyAdImageResources.length)];
        setFunnyAdEnabled(privateAdEnabled);

        RecipesConfig.interstitialEnabled = interstitialEnabled;

        RecipesConfig.primaryAd = primaryAd;
        RecipesConfig.secondaryAd = secondaryAd;
        RecipesConfig.tertiaryAd = tertiaryAd;
    }

    /**
     * 是否展示情趣广告
     */
    public static void setFunnyAdEnabled(boolean funnyAdEnabled) {
        RecipesConfig.funnyAdEnabled = funnyAdEnabled;
    }

    public static void initSettings(Context ctx) {
        RecipesPrefs.clearAll(ctx);
    }

    /**
     * 打开食谱界面
     *
     * @param activity Activity
     */
    public static void openRecipes(Activity activity) {
        // The flag defaults to false, so the migration runs on the first open. It is set only
        // after migrateDayKeys returns, so a migration that throws is tried again on the next
        // open.
        if (!RecipesPrefs.getBoolean(activity, "IS_LOCAL_RECIPES", false)) {
            RecipesPrefs.migrateDayKeys(activity);

            RecipesPrefs.setBoolean(activity, "IS_LOCAL_RECIPES", true);
        }

        // launch finishes the given activity after starting the recipes screen.
        RecipesMainActivity.launch(activity);
    }

    /**
     * 保存Locale
     *
     * @param locale locale
     */
    public static void setLocale(Context context, Locale locale) {
        // The value is kept in memory for this process and also persisted, so getLocale can fall
        // back to the stored value once overrideLocale is null again, for example after a restart.
        overrideLocale = locale;
        RecipesPrefs.setLocale(context, locale);
    }

    public static Locale getLocale(Context context) {
        return (overrideLocale != null) ?
                overrideLocale : RecipesPrefs.getLocale(context);
    }

}
