/*
 * Forwards the day-screen ad request to AdConfig.addAdsWithLayout, passing a fixed set of AdConfig
 * ids together with the recipes_layout_ad_day layout, and returns the AdLoader that call gives
 * back.
 */
package com.zj.lib.recipes.util;

import android.content.Context;

import com.zj.lib.recipes.R;
import com.cylalor.thirtydaylib.util.AdConfig;
import com.obrobex.baseadlib.ads.AdLoader;

public class AdHelper {

    private static int lastDayValue = -1;
    private static int previousDayValue = -1;

    public static AdLoader loadDayAd(Context context, AdLoader adLoader) {
        return AdConfig.addAdsWithLayout(context, adLoader,
                AdConfig.fifthAdmobHighId,
                AdConfig.fifthAdmobRewardId,
                AdConfig.fourthAdmobId,
                AdConfig.fifthLayoutId,
                AdConfig.fifthFanId,
                R.layout.recipes_layout_ad_day);
    }
}
