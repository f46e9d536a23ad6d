// Stand-in for the ad SDK's loader under its obfuscated name (not served here): the same loader, reporting to the obfuscated banner listener.
package com.obrobex.baseadlib.a;

import com.obrobex.baseadlib.ads.AdLoader;

public class d extends AdLoader {
    public d(com.obrobex.baseadlib.a.b.d l) {
        super((c, v) -> l.a(c, v), (c, e) -> l.a(c, new b_2(e.toString())), c -> l.a(c), NONE, NONE);
    }
}
