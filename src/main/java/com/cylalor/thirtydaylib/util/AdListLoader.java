/*
 * Filters and reorders the ad entries an AdLoader already holds, following a JSON array of short
 * codes. There is one list each for banner, native and interstitial ads. Each Context overload
 * reads its code array from AdSettings and passes it to the String overload. Each code maps to a
 * provider class name plus an optional display value, and findAd picks the first matching entry
 * from the loader. The matches then replace the loader's contents in config order.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.text.TextUtils;

import com.obrobex.admob.AdmobSdk;
import com.obrobex.altamob.AltamobSdk;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.AdRequestItem;
import com.obrobex.baseadlib.data.AdSettings;
import com.obrobex.fan.FanSdk;
import com.obrobex.mopub.MopubSdk;
import com.obrobex.vk.VkSdk;
import com.obrobex.zjad.ZjadSdk;

import java.util.ArrayList;

import org.json.JSONArray;

public class AdListLoader {
    public AdLoader loadBannerAds(Context context, AdLoader adLoader) {
        String config = AdSettings.getBannerConfig(context);
        return loadBannerAds(config, adLoader);
    }

    /**
     * A null or empty config, or a parse failure, leaves adLoader unchanged. For example,
     * ["f-n-h","a-b-r","zz"] yields two entries in that order. The first is the second provider's
     * native-banner entry with display "h". The second is the first provider's banner entry with
     * display "r". "zz" is dropped. A repeated code adds the same entry twice.
     */
    public AdLoader loadBannerAds(String config, AdLoader adLoader) {
        if (config != null && !"".equals(config)) {
            try {
                JSONArray array = new JSONArray(config);
                ArrayList<AdRequestItem> dataList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // The first part picks the provider, "b" or "n" picks the banner or
                    // native-banner class, and the last part is the display value "h" or "r".
                    // Codes without that suffix match entries whose display is empty.
                    String adStr = array.getString(i);
                    AdRequestItem ad = null;
                    if (adStr.equals("a-b-h")) {
                        ad = findAd(AdmobSdk.bannerClassName, "h", adLoader);
                    } else if (adStr.equals("a-b-r")) {
                        ad = findAd(AdmobSdk.bannerClassName, "r", adLoader);
                    } else if (adStr.equals("a-n-h")) {
                        ad = findAd(AdmobSdk.nativeBannerClassName, "h", adLoader);
                    } else if (adStr.equals("a-n-r")) {
                        ad = findAd(AdmobSdk.nativeBannerClassName, "r", adLoader);
                    } else if (adStr.equals("f-b-h")) {
                        ad = findAd(FanSdk.bannerClassName, "h", adLoader);
                    } else if (adStr.equals("f-b-r")) {
                        ad = findAd(FanSdk.bannerClassName, "r", adLoader);
                    } else if (adStr.equals("f-n-h")) {
                        ad = findAd(FanSdk.nativeBannerClassName, "h", adLoader);
                    } else if (adStr.equals("f-n-r")) {
                        ad = findAd(FanSdk.nativeBannerClassName, "r", adLoader);
                    } else if (adStr.equals("alt")) {
                        ad = findAd(AltamobSdk.bannerClassName, null, adLoader);
                    } else if (adStr.equals("alt-init")) {
                        ad = findAd(AltamobSdk.bannerClassName, null, adLoader);
                        if (ad != null) {
                            // This sets the flag on the matched entry itself, so it stays on that
                            // item inside the loader after this call.
                            ad.getParams().getExtras().putBoolean("only_init", true);
                        }
                    } else if (adStr.equals("vk")) {
                        ad = findAd(VkSdk.bannerClassName, null, adLoader);
                    } else if (adStr.equals("mop")) {
                        ad = findAd(MopubSdk.bannerClassName, null, adLoader);
                    } else if (adStr.equals("s")) {
                        ad = findAd(ZjadSdk.bannerClassName, null, adLoader);
                    }
                    if (ad != null) {
                        dataList.add(ad);
                    }
                }

                // Clearing only after the loop matters, because findAd searches adLoader itself;
                // clearing first would make every lookup miss.
                adLoader.clear();
                adLoader.addAll(dataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return adLoader;
    }

    public AdLoader loadNativeAds(Context context, AdLoader adLoader) {
        String config = AdSettings.getNativeConfig(context);
        return loadNativeAds(config, adLoader);
    }

    /**
     * Follows the banner rules, but the "n" codes map to the card classes. "mop" and the "b" codes
     * are not recognised here and are dropped.
     */
    public AdLoader loadNativeAds(String config, AdLoader adLoader) {
        if (config != null && !"".equals(config)) {
            try {
                JSONArray array = new JSONArray(config);
                ArrayList<AdRequestItem> dataList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String adStr = array.getString(i);
                    AdRequestItem ad = null;
                    if (adStr.equals("a-n-h")) {
                        ad = findAd(AdmobSdk.cardClassName, "h", adLoader);
                    } else if (adStr.equals("a-n-r")) {
                        ad = findAd(AdmobSdk.cardClassName, "r", adLoader);
                    } else if (adStr.equals("f-n-h")) {
                        ad = findAd(FanSdk.cardClassName, "h", adLoader);
                    } else if (adStr.equals("f-n-r")) {
                        ad = findAd(FanSdk.cardClassName, "r", adLoader);
                    } else if (adStr.equals("alt")) {
                        ad = findAd(AltamobSdk.cardClassName, null, adLoader);
                    } else if (adStr.equals("alt-init")) {
                        ad = findAd(AltamobSdk.cardClassName, null, adLoader);
                        if (ad != null) {
                            ad.getParams().getExtras().putBoolean("only_init", true);
                        }
                    } else if (adStr.equals("vk")) {
                        ad = findAd(VkSdk.cardClassName, null, adLoader);
                    } else if (adStr.equals("s")) {
                        ad = findAd(ZjadSdk.cardClassName, null, adLoader);
                    }
                    if (ad != null) {
                        dataList.add(ad);
                    }
                }

                adLoader.clear();
                adLoader.addAll(dataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return adLoader;
    }

    public AdLoader loadInterstitialAds(Context context, AdLoader adLoader) {
        String config = AdSettings.getInterstitialConfig(context);
        return loadInterstitialAds(config, adLoader);
    }

    /**
     * Recognises only the "i" codes of the first two providers plus "mop" and "vk". If every code
     * is unknown or unmatched, the list built is empty and the loader ends up empty.
     */
    public AdLoader loadInterstitialAds(String config, AdLoader adLoader) {
        if (config != null && !"".equals(config)) {
            try {
                JSONArray array = new JSONArray(config);
                ArrayList<AdRequestItem> dataList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String adStr = array.getString(i);
                    AdRequestItem ad = null;
                    if (adStr.equals("a-i-h")) {
                        ad = findAd(AdmobSdk.interstitialClassName, "h", adLoader);
                    } else if (adStr.equals("a-i-r")) {
                        ad = findAd(AdmobSdk.interstitialClassName, "r", adLoader);
                    } else if (adStr.equals("f-i-h")) {
                        ad = findAd(FanSdk.interstitialClassName, "h", adLoader);
                    } else if (adStr.equals("f-i-r")) {
                        ad = findAd(FanSdk.interstitialClassName, "r", adLoader);
                    } else if (adStr.equals("mop")) {
                        ad = findAd(MopubSdk.interstitialClassName, null, adLoader);
                    } else if (adStr.equals("vk")) {
                        ad = findAd(VkSdk.interstitialClassName, null, adLoader);
                    }
                    if (ad != null) {
                        dataList.add(ad);
                    }
                }

                adLoader.clear();
                adLoader.addAll(dataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return adLoader;
    }


    // Returns the first entry of the given provider whose display value matches (both empty counts as a match)
    public AdRequestItem findAd(String provider, String display, AdLoader adLoader) {
        AdRequestItem ad = null;

        // Returns null when nothing matches. A non-empty display must equal the entry's exactly,
        // so "h" never matches an entry whose display is "r" or empty.
        for (AdRequestItem item : adLoader) {
            if (item.getClassName().equals(provider) && ((TextUtils.isEmpty(display) && TextUtils.isEmpty(item.getDisplay())) || (!TextUtils.isEmpty(display) && !TextUtils.isEmpty(item.getDisplay()) && display.equals(item.getDisplay())))) {
                ad = item;
                break;
            }
        }

        return ad;

    }
}
