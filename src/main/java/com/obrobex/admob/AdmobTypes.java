/*
 * Alias constants that let ad request lists name AdMob formats without referring to AdmobSdk
 * directly.
 */
package com.obrobex.admob;

/**
 * Mediation types of AdRequestItem: the adapter class names AdListLoader matches.
 */
public class AdmobTypes {
    public static final String NATIVE = AdmobSdk.cardClassName;
    public static final String NATIVE_BANNER = AdmobSdk.nativeBannerClassName;
    public static final String BANNER = AdmobSdk.bannerClassName;
    public static final String INTERSTITIAL = AdmobSdk.interstitialClassName;
}
