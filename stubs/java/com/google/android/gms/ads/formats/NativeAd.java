// Stand-in for Google Mobile Ads' NativeAd (the Play services client is replaced as a whole, see README): a blank native ad; no text, icon or images but the word "Ad" on its call to action.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    private final List<Image> images = new ArrayList<>();

    public CharSequence getHeadline() {
        return "";
    }

    public CharSequence getBody() {
        return "";
    }

    public CharSequence getCallToAction() {
        return "Ad";
    }

    public List<Image> getImages() {
        return images;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
