// Stand-in for Google Mobile Ads' NativeAdOptions (the Play services client is replaced as a whole, see README): how native ads are requested; blank ads look the same under every option.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    public static class Builder {

        /** An image asset option. */
        public Builder b(boolean returnUrls) {
            return this;
        }

        /** An image asset option. */
        public Builder a(boolean multiple) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
