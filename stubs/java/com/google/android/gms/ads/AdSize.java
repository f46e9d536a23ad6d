// Stand-in for Google Mobile Ads' AdSize (not served here): a banner's size in dp (-1 = full width).
package com.google.android.gms.ads;

public final class AdSize {
    /** SMART_BANNER: full width, 50 dp high on phones */
    public static final AdSize g = new AdSize(-1, 50);
    public final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
