// Stand-in for Google Mobile Ads' MobileAds (not served here): the placeholder ads need no start-up work.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
