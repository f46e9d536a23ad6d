// Stand-in for Google Mobile Ads' NativeAppInstallAd (not served here): a blank app install ad.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {

    /** destroy: a blank ad holds nothing. */
    public void k() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
