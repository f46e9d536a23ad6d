// Stand-in for the self-promotion ad adapter pack (not served here): names its adapter classes, which are absent here, so the ad loader passes over them.
package com.obrobex.zjad;

public class ZjadSdk {
    public static final String bannerClassName = "com.obrobex.zjad.ZjadNativeBanner";
    public static final String cardClassName = "com.obrobex.zjad.ZjadNativeCard";
}
