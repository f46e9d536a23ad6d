// Stand-in for the ad SDK's ad callback under its other package (not served here): the same callback as listener.AdCallback.
package com.obrobex.baseadlib.ads.callback;

public interface AdCallback extends com.obrobex.baseadlib.ads.listener.AdCallback {
}
