// Stand-in for Google Mobile Ads' NativeAppInstallAdView (the Play services client is replaced as a whole, see README): the app install ad's view, with an icon view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    private View icon;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View v) {
        icon = v;
    }

    public View getIconView() {
        return icon;
    }
}
