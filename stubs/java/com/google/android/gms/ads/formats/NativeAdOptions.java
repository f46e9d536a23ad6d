// Stand-in for Google Mobile Ads' NativeAdOptions (the Play services client is replaced as a whole, see README): how native ads are requested; blank ads look the same under every option.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    public static class Builder {

        /** setReturnUrlsForImageAssets */
        public Builder b(boolean returnUrls) {
            return this;
        }

        /** setRequestMultipleImages */
        public Builder a(boolean multiple) {
            return this;
        }

        /** setAdChoicesPlacement */
        public Builder b(int placement) {
            return this;
        }

        /** setImageOrientation */
        public Builder a(int orientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
