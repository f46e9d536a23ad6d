// Stand-in for the MoPub adapter pack's ad types (not served here): the adapter class name for each format.
package com.obrobex.mopub;

public class MopubTypes {
    public static final String INTERSTITIAL = MopubSdk.interstitialClassName;
}
