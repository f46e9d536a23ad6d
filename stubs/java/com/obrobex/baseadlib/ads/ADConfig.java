// Stand-in for the ad SDK's ad config, second API generation (not served here): the same id and parameters under its newer name.
package com.obrobex.baseadlib.ads;

import android.os.Bundle;

public class ADConfig extends AdConfig {
    protected ADConfig(String id, Bundle params) {
        super(id, params);
    }
}
