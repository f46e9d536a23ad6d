// Stand-in for Facebook Audience Network's ad (not served here): the ad a listener is told about.
package com.facebook.ads;

/**
 * Declares no methods, unlike the Audience Network Ad, which has loadAd, destroy and
 * getPlacementId.
 */
public interface Ad {
}
