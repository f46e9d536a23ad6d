// Stand-in for the ad SDK's card mediation (not served here): a native card ad adapter.
package com.obrobex.baseadlib.ads.mediation;

public abstract class CardMediation extends Mediation {
}
