// Stand-in for Google Mobile Ads' NativeContentAdView (the Play services client is replaced as a whole, see README): the content ad's view, with a logo view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    private View logo;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setLogoView(View v) {
        logo = v;
    }

    public View getLogoView() {
        return logo;
    }
}
