// Stand-in for the self-promotion ad adapter pack's ad types (not served here): the adapter class name for each format.
package com.obrobex.zjad;

public class ZjAdTypes {
    public static final String NATIVE = ZjadSdk.cardClassName;
    public static final String NATIVE_BANNER = ZjadSdk.bannerClassName;
}
