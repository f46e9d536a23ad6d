// Stand-in for Google Mobile Ads' AdRequest (not served here): a request for a placeholder ad.
package com.google.android.gms.ads;

public class AdRequest {
    public final boolean childDirected;

    private AdRequest(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public static class Builder {
        private boolean childDirected;

        /** tagForChildDirectedTreatment */
        public Builder a(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(childDirected);
        }
    }
}
