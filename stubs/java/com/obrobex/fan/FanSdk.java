// Stand-in for the Facebook Audience Network adapter pack (not served here): names its adapter classes, which are absent here, so the ad loader passes over them.
package com.obrobex.fan;

public class FanSdk {
    public static final String bannerClassName = "com.obrobex.fan.FanBanner";
    public static final String nativeBannerClassName = "com.obrobex.fan.FanNativeBanner";
    public static final String cardClassName = "com.obrobex.fan.FanNativeCard";
    public static final String interstitialClassName = "com.obrobex.fan.FanInterstitial";
}
