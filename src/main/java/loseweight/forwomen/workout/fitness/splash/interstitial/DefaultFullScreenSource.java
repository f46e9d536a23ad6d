/*
 * Supplies the unit ids for FullScreenAdLoader. Every getter returns the same string, so all five
 * priority codes request one unit. A new AdUnitIds object is built on each call, and load calls it
 * once per load.
 */
package loseweight.forwomen.workout.fitness.splash.interstitial;

/**
 * 默认全屏广告源
 */
public class DefaultFullScreenSource extends FullScreenAdLoader {

    @Override
    public AdUnitIds getUnitIds() {
        return new AdUnitIds() {
            @Override
            public String getAdmobHighId() { return "YOUR_AD_UNIT_ID"; }

            @Override
            public String getAdmobLowId() { return "YOUR_AD_UNIT_ID"; }

            @Override
            public String getFacebookHighId() { return "YOUR_AD_UNIT_ID"; }

            @Override
            public String getFacebookLowId() { return "YOUR_AD_UNIT_ID"; }

            @Override
            public String getAdmobRewardId() { return "YOUR_AD_UNIT_ID"; }
        };
    }
}
