/*
 * Holds the class names of the AdMob adapters, which AdmobTypes exposes as mediation types, and
 * initializes the Mobile Ads SDK. init passes the application context, so the SDK does not hold on
 * to the activity.
 */
package com.obrobex.admob;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

public class AdmobSdk {

    /**
     * The names are taken from the classes themselves, so they follow any rename or move of those
     * classes.
     */
    public static final String bannerClassName = AdmobBanner.class.getName();
    public static final String nativeBannerClassName = AdmobNativeBanner.class.getName();
    public static final String cardClassName = AdmobNativeCard.class.getName();
    public static final String interstitialClassName = AdmobInterstitial.class.getName();
    private static boolean initialized = false;

    /**
     * Initializes the Mobile Ads SDK once; a throw leaves the flag false, so the next call retries.
     */
    public static void init(Activity activity) {
        try {
            if (!initialized) {
                MobileAds.initialize(activity.getApplicationContext());
                initialized = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
