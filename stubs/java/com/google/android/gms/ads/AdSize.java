// Stand-in for Google Mobile Ads' AdSize (the Play services client is replaced as a whole, see README): a full-width banner's height in dp.
package com.google.android.gms.ads;

public final class AdSize {
    /** The banner the app asks for: full width, 50 dp high. */
    public static final AdSize g = new AdSize(50);
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
