// Stand-in for the ad SDK's load request, first API generation (not served here): carries the config a mediation loads with.
package com.obrobex.baseadlib.ads;

public class AdLoadRequest {
    final ADConfig config;

    AdLoadRequest(ADConfig config) {
        this.config = config;
    }

    public AdConfig getAdConfig() {
        return config;
    }
}
