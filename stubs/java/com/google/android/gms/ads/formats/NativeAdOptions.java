// Stand-in for Google Mobile Ads' NativeAdOptions (not served here): how native ads are requested.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public boolean returnUrlsForImages, multipleImages;
    public int adChoicesPlacement = ADCHOICES_TOP_RIGHT, imageOrientation;

    public static class Builder {
        private final NativeAdOptions options = new NativeAdOptions();

        /** setReturnUrlsForImageAssets */
        public Builder b(boolean returnUrls) {
            options.returnUrlsForImages = returnUrls;
            return this;
        }

        /** setRequestMultipleImages */
        public Builder a(boolean multiple) {
            options.multipleImages = multiple;
            return this;
        }

        /** setAdChoicesPlacement */
        public Builder b(int placement) {
            options.adChoicesPlacement = placement;
            return this;
        }

        /** setImageOrientation */
        public Builder a(int orientation) {
            options.imageOrientation = orientation;
            return this;
        }

        public NativeAdOptions build() {
            return options;
        }
    }
}
