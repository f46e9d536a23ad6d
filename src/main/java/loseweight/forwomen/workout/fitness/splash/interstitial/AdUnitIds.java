/*
 * Supplies the ad unit ids that FullScreenAdLoader looks up for each priority entry.
 */
package loseweight.forwomen.workout.fitness.splash.interstitial;

public interface AdUnitIds {
    String getAdmobHighId();
    String getAdmobLowId();
    String getFacebookHighId();
    String getFacebookLowId();
    String getAdmobRewardId();
}
