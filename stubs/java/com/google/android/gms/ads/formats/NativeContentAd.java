// Stand-in for Google Mobile Ads' NativeContentAd (the Play services client is replaced as a whole, see README): a blank content ad.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {

    /** A blank ad has no logo. */
    public NativeAd.Image getLogo() {
        return null;
    }

    /** A blank ad holds nothing. */
    public void destroy() {
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
