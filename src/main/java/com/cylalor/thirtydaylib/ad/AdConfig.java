/*
 * Each abstract getter returns the ad-unit id for one banner source, so a subclass must implement
 * all eight before it can be instantiated.
 */
package com.cylalor.thirtydaylib.ad;

/**
 * Supplies the banner ad-unit ids to the library.
 */
public abstract class AdConfig {
    public abstract String getBannerAdmobNativeH();

    public abstract String getBannerFanNativeH();

    public abstract String getBannerMobvista();

    public abstract String getBannerAdmobNativeR();

    public abstract String getBannerAdmobH();

    public abstract String getBannerAdmobR();

    public abstract String getBannerFanH();

    public abstract String getBannerAlt();
}
