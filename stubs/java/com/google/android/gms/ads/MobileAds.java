// Stand-in for Google Mobile Ads' MobileAds (the Play services client is replaced as a whole, see README): the placeholder ads need no start-up work.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
