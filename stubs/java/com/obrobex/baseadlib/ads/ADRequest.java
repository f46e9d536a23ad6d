// Stand-in for the ad SDK's load request, second API generation (not served here): the same request under its newer name.
package com.obrobex.baseadlib.ads;

public class ADRequest extends AdLoadRequest {
    ADRequest(ADConfig config) {
        super(config);
    }

    public ADConfig getADConfig() {
        return config;
    }
}
