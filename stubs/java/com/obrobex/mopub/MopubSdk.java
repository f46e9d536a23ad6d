// Stand-in for the MoPub adapter pack (not served here): names its adapter classes, which are absent here, so the ad loader passes over them.
package com.obrobex.mopub;

public class MopubSdk {
    public static final String bannerClassName = "com.obrobex.mopub.MopubBanner";
    public static final String interstitialClassName = "com.obrobex.mopub.MopubInterstitial";
}
