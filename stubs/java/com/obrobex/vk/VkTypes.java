// Stand-in for the VK ads adapter pack's ad types (not served here): the adapter class name for each format.
package com.obrobex.vk;

public class VkTypes {
    public static final String NATIVE = VkSdk.cardClassName;
    public static final String NATIVE_BANNER = VkSdk.bannerClassName;
    public static final String INTERSTITIAL = VkSdk.interstitialClassName;
}
