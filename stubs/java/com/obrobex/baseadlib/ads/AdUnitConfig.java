// Stand-in for the ad SDK's unit config (not served here): an ad unit id with extras, handed to the mediation as its config.
package com.obrobex.baseadlib.ads;

import android.os.Bundle;

public class AdUnitConfig extends ADConfig {
    public AdUnitConfig(String unitId) {
        super(unitId, new Bundle());
    }

    public Bundle getExtras() {
        return getParams();
    }
}
