// Stand-in for the Facebook Audience Network adapter pack's ad types (not served here): the adapter class name for each format.
package com.obrobex.fan;

public class FanTypes {
    public static final String NATIVE = FanSdk.cardClassName;
    public static final String NATIVE_BANNER = FanSdk.nativeBannerClassName;
    public static final String BANNER = FanSdk.bannerClassName;
    public static final String INTERSTITIAL = FanSdk.interstitialClassName;
}
