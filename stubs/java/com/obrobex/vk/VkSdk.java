// Stand-in for the VK ads adapter pack (not served here): names its adapter classes, which are absent here, so the ad loader passes over them.
package com.obrobex.vk;

public class VkSdk {
    public static final String bannerClassName = "com.obrobex.vk.VkNativeBanner";
    public static final String cardClassName = "com.obrobex.vk.VkNativeCard";
    public static final String interstitialClassName = "com.obrobex.vk.VkInterstitial";
}
