// Stand-in for the ad SDK's ad config, first API generation (not served here): the ad unit id and its parameters.
package com.obrobex.baseadlib.ads;

import android.os.Bundle;

public class AdConfig {
    private final String id;
    private final Bundle params;

    protected AdConfig(String id, Bundle params) {
        this.id = id;
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public Bundle getParams() {
        return params;
    }
}
