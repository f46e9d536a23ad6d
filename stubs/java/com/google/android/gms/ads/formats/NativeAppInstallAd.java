// Stand-in for Google Mobile Ads' NativeAppInstallAd (the Play services client is replaced as a whole, see README): a blank app install ad.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {

    /** A blank ad has no icon. */
    public NativeAd.Image getIcon() {
        return null;
    }

    /** A blank ad holds nothing. */
    public void destroy() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
