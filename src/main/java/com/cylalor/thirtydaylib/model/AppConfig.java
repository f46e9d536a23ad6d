/*
 * Holds runtime settings (a showAd flag, many id strings, an AdConfig of banner ids and two Class
 * references) and copies them to and from one private SharedPreferences file. save writes each
 * field under a fixed key and load reads the same keys back, so the key strings in both methods
 * must stay in step. When a key is absent, strings default to empty and showAd to false. Classes
 * are stored by name and resolved by reflection on load. Banner ids are read from preferences on
 * each getter call rather than cached.
 */
package com.cylalor.thirtydaylib.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylalor.thirtydaylib.ad.AdConfig;

import java.io.Serializable;

/**
 * Class responsible for holding the runtime configs of the app.
 */

public class AppConfig implements Serializable {
    public boolean showAd;
    public String gaId;
    public String mopubBannerId;
    public AdConfig bannerIds;
    public String resultPageId;
    public String startWorkoutId;

    public Class beginClass;
    public Class resultClass;

    public String cardFanNativeH;
    public String cardAdmobNativeH;
    public String cardFanNativeL;
    public String cardAdmobNativeL;
    public String cardAdmobNativeR;
    public String cardMobvista;
    public String cardAdmobAdvH;
    public String cardAdmobAdvL;



    /**
     * Fills every field from stored preferences at once; the no-argument constructor leaves the
     * fields at Java defaults for the caller to set before save.
     */
    public AppConfig(Context context) {
        load(context);
    }

    public AppConfig() {

    }

    public void save(Context context) {
        // Each put gets its own editor and apply, so the writes are committed one by one and
        // asynchronously rather than as a single batch.
        prefs(context).edit().putString("gaId", gaId).apply();
        prefs(context).edit().putBoolean("showAd", showAd).apply();
        prefs(context).edit().putString("mopub_banner_id", mopubBannerId).apply();
        prefs(context).edit().putString("i_result_page_id", resultPageId).apply();
        prefs(context).edit().putString("i_start_workout_id", startWorkoutId).apply();

        prefs(context).edit().putString("card_fan_native_id_h", cardFanNativeH).apply();
        prefs(context).edit().putString("card_admob_native_id_h", cardAdmobNativeH).apply();
        prefs(context).edit().putString("card_fan_native_id_l", cardFanNativeL).apply();
        prefs(context).edit().putString("card_admob_native_id_l", cardAdmobNativeL).apply();
        prefs(context).edit().putString("card_admob_native_id_r", cardAdmobNativeR).apply();
        prefs(context).edit().putString("card_mobvista", cardMobvista).apply();
        prefs(context).edit().putString("card_admob_adv_h", cardAdmobAdvH).apply();
        prefs(context).edit().putString("card_admob_adv_l", cardAdmobAdvL).apply();

        // Classes are stored by fully qualified name, with an empty string for a null class, so
        // that load can resolve them again with Class.forName.
        prefs(context).edit().putString("beginClass", classToName(beginClass)).apply();
        prefs(context).edit().putString("resultClass", classToName(resultClass)).apply();

        // When bannerIds is null the banner keys are not touched, so any banner values stored
        // earlier remain.
        if (bannerIds != null) {
            prefs(context).edit().putString("banner_admob_native_h", bannerIds.getBannerAdmobNativeH()).apply();
            prefs(context).edit().putString("banner_fan_native_h", bannerIds.getBannerFanNativeH()).apply();
            prefs(context).edit().putString("banner_mobvista", bannerIds.getBannerMobvista()).apply();
            prefs(context).edit().putString("banner_admob_native_r", bannerIds.getBannerAdmobNativeR()).apply();
            prefs(context).edit().putString("banner_admob_h", bannerIds.getBannerAdmobH()).apply();
            prefs(context).edit().putString("banner_admob_r", bannerIds.getBannerAdmobR()).apply();
            prefs(context).edit().putString("banner_fan_h",bannerIds.getBannerFanH()).apply();
            prefs(context).edit().putString("banner_alt",bannerIds.getBannerAlt()).apply();
        }
    }

    public void load(final Context context) {
        gaId = prefs(context).getString("gaId", "");
        showAd = prefs(context).getBoolean("showAd", false);
        mopubBannerId = prefs(context).getString("mopub_banner_id", "");
        resultPageId = prefs(context).getString("i_result_page_id", "");
        startWorkoutId = prefs(context).getString("i_start_workout_id", "");

        cardFanNativeH = prefs(context).getString("card_fan_native_id_h", "");
        cardAdmobNativeH = prefs(context).getString("card_admob_native_id_h", "");
        cardFanNativeL = prefs(context).getString("card_fan_native_id_l", "");
        cardAdmobNativeL = prefs(context).getString("card_admob_native_id_l", "");
        cardAdmobNativeR = prefs(context).getString("card_admob_native_id_r", "");
        cardMobvista = prefs(context).getString("card_mobvista", "");
        cardAdmobAdvH = prefs(context).getString("card_admob_adv_h", "");
        cardAdmobAdvL = prefs(context).getString("card_admob_adv_l", "");

        // Rather than copying banner ids into fields, this anonymous AdConfig keeps the context
        // and queries preferences on every getter call, so it reflects later saves without another
        // load.
        bannerIds = new AdConfig() {
            @Override
            public String getBannerAdmobNativeH() {
                return prefs(context).getString("banner_admob_native_h", "");
            }

            @Override
            public String getBannerFanNativeH() {
                return prefs(context).getString("banner_fan_native_h", "");
            }

            @Override
            public String getBannerMobvista() {
                return prefs(context).getString("banner_mobvista", "");
            }

            @Override
            public String getBannerAdmobNativeR() {
                return prefs(context).getString("banner_admob_native_r", "");
            }

            @Override
            public String getBannerAdmobH() {
                return prefs(context).getString("banner_admob_h", "");
            }

            @Override
            public String getBannerAdmobR() {
                return prefs(context).getString("banner_admob_r", "");
            }

            @Override
            public String getBannerFanH() {
                return prefs(context).getString("banner_fan_h", "");
            }

            @Override
            public String getBannerAlt() {
                return prefs(context).getString("banner_alt", "");
            }
        };



        // An empty or unknown stored name makes Class.forName throw ClassNotFoundException, which
        // nameToClass catches, so the field ends up null.
        beginClass =  nameToClass (prefs(context).getString("beginClass", ""));
        resultClass = nameToClass (prefs(context).getString("resultClass", ""));
    }

    /**
     * All reads and writes go to the same private file, thirtyDayFit_instance; the method is
     * synchronized on the AppConfig class.
     */
    private static synchronized SharedPreferences prefs(final Context context) {
        return context.getSharedPreferences("thirtyDayFit_instance", Context.MODE_PRIVATE);
    }

    private String classToName(Class c) {
        if (c == null) return "";
        else return c.getName();
    }

    /**
     * Returns null instead of throwing when the class cannot be found, after printing the stack
     * trace.
     */
    private Class nameToClass(String className) {
        Class c = null;
        try {
            c =  Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return c;
    }
}
