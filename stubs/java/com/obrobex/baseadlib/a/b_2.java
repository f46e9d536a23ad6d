// Stand-in for the ad SDK's error under its obfuscated name (not served here): a message telling why an ad did not load.
package com.obrobex.baseadlib.a;

import com.obrobex.baseadlib.ads.AdError;

public class b_2 extends AdError {
    public b_2(String message) {
        super(message);
    }
}
