// Stand-in for Google Mobile Ads' AdRequest (the Play services client is replaced as a whole, see README): a request for a placeholder ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** An audience tag: placeholder ads are fit for every audience. */
        public Builder a(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
