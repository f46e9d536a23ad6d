/*
 * Builds ordered lists of ad requests for native, native-banner and interstitial placements and
 * passes each list to one shared AdListLoader. Each public add method fills the caller's AdLoader
 * with AdRequestItem entries, one per provider and, for Admob and Fan, per tag "h" or "r", each
 * wrapping an AdUnitConfig whose extras may carry a "layout_id". The final load call picks between
 * two AdListLoader overloads: the Context one when the matching static config string is empty or
 * "[]", otherwise the one taking that string. The config strings and unit-id fields are public and
 * mutable, so whatever code sets them before an add call changes what that call sends.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylalor.thirtydaylib.R;
import com.obrobex.admob.AdmobTypes;
import com.obrobex.altamob.AltamobTypes;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.AdRequestItem;
import com.obrobex.baseadlib.ads.AdUnitConfig;
import com.obrobex.fan.FanTypes;
import com.obrobex.mopub.MopubTypes;
import com.obrobex.vk.VkTypes;
import com.obrobex.zjad.ZjAdTypes;

public class AdConfig {
    /**
     * Creates the single AdListLoader on first use; every load path below goes through this
     * method, so all placements share one loader instance.
     */
    private static AdListLoader getAdHelper() {
        if (instance == null) {
            instance = new AdListLoader();
        }
        return instance;
    }

    private static AdListLoader instance;

    public static String defaultAdConfig = "[]";
    /**
     * providerNames and providerKeys are read together by index: index 0 pairs "Admob Advance"
     * with "a-n-h","a-n-r". Each key entry already includes its own double quotes and, where one
     * name has two keys, the comma between them.
     */
    public static final String[] providerNames = {"Admob Advance", "Fan", "Altamob", "VK",
            "Self"};
    public static final String[] providerKeys = {"\"a-n-h\",\"a-n-r\"", "\"f-n-h\"",
            "\"alt\"", "\"vk\"", "\"s\""};
    public static boolean[] providerEnabled = {false, false, false, false, false, false};

    /**
     * The group methods differ only in which static fields they pass to addAds, whose parameter
     * order is (admobHigh, admobReward, fanHigh, layout, fanReward). Here restNativeId goes into
     * the fanHigh slot and firstFanId into fanReward, which addAdsWithLayout uses for the VK
     * request.
     */
    public static AdLoader addFirstGroupAds(Context context, AdLoader adLoader) {
        return addAds(context, adLoader, firstAdmobHighId, firstAdmobRewardId, restNativeId, firstLayoutId, firstFanId);
    }

    public static AdLoader addSecondGroupAds(Context context, AdLoader adLoader) {
        return addAds(context, adLoader, restAdmobRewardId, restFanHighId, restAdmobHighId, restLayoutId, restFanRewardId);
    }

    public static AdLoader addRestPauseAds(Context context, AdLoader adLoader) {
        // This is the only group that passes a non-zero native layout, so every request it builds
        // carries "layout_id" set to R.layout.layout_ad_rest_and_pause.
        return addAdsWithLayout(context, adLoader, sixthAdmobHighId, sixthAdmobRewardId, sixthNativeId, sixthLayoutId, sixthFanId, R.layout.layout_ad_rest_and_pause);
    }

    public static AdLoader addThirdGroupAds(Context context, AdLoader adLoader) {
        return addAds(context, adLoader, "YOUR_ADMOB_UNIT_ID_1", "YOUR_ADMOB_UNIT_ID_1",
                "YOUR_ADMOB_UNIT_ID_4", bannerLayoutId, bannerFanId);
    }

    public static AdLoader addFourthGroupAds(Context context, AdLoader adLoader) {
        return addAds(context, adLoader, "YOUR_ADMOB_UNIT_ID_1", "YOUR_ADMOB_UNIT_ID_5",
                "YOUR_ADMOB_UNIT_ID_5", nativeLayoutId, nativeFanId);
    }

    public static AdLoader addFifthGroupAds(Context context, AdLoader adLoader) {
        return addAds(context, adLoader, fifthAdmobHighId, fifthAdmobRewardId, fourthAdmobId, fifthLayoutId, fifthFanId);
    }

    /**
     * Delegates with a native layout of 0, so no request built through this path gets a
     * "layout_id" extra.
     */
    public static AdLoader addAds(Context context, AdLoader adLoader, String admobHigh, String admobReward, String fanHigh, int layout, String fanReward) {
        return addAdsWithLayout(context, adLoader, admobHigh, admobReward, fanHigh, layout, fanReward, 0);
    }

    /**
     * Appends six native requests in a fixed order: Admob "h", Fan "h", VK, Altamob, Admob "r",
     * then ZjAd. It returns whatever loadNativeAds returns for that loader. Inside this method
     * nativeLayoutId is the parameter, which hides the static field of the same name, so that
     * field is not read here.
     */
    public static AdLoader addAdsWithLayout(Context context, AdLoader adLoader, String admobHigh, String admobReward, String fanHigh, int layoutId, String fanReward, int nativeLayoutId) {
        AdUnitConfig admobNativeHigh = new AdUnitConfig(admobHigh);
        // The same non-zero check guards every request below, so either all six get the layout
        // extra or none do.
        if (nativeLayoutId != 0) {
            admobNativeHigh.getExtras().putInt("layout_id", nativeLayoutId);
        }
        adLoader.add(new AdRequestItem(AdmobTypes.NATIVE, "h", admobNativeHigh));

        AdUnitConfig fanNativeH = new AdUnitConfig(fanHigh);
        if (nativeLayoutId != 0) {
            fanNativeH.getExtras().putInt("layout_id", nativeLayoutId);
        }
        adLoader.add(new AdRequestItem(FanTypes.NATIVE, "h", fanNativeH));

        // The VK request takes its unit id from the fanReward argument.
        AdUnitConfig vkNative = new AdUnitConfig(fanReward);
        if (nativeLayoutId != 0) {
            vkNative.getExtras().putInt("layout_id", nativeLayoutId);
        }
        adLoader.add(new AdRequestItem(VkTypes.NATIVE, vkNative));

        AdUnitConfig altamobNative = new AdUnitConfig("YOUR_ADMOB_UNIT_ID_1");
        if (nativeLayoutId != 0) {
            altamobNative.getExtras().putInt("layout_id", nativeLayoutId);
        }
        adLoader.add(new AdRequestItem(AltamobTypes.NATIVE, altamobNative));

        AdUnitConfig admobNativeReward = new AdUnitConfig(admobReward);
        if (nativeLayoutId != 0) {
            admobNativeReward.getExtras().putInt("layout_id", nativeLayoutId);
        }
        adLoader.add(new AdRequestItem(AdmobTypes.NATIVE, "r", admobNativeReward));

        // The ZjAd request gets an empty unit id, so its config holds nothing but the optional
        // layout extra.
        AdUnitConfig zj = new AdUnitConfig("");
        if (nativeLayoutId != 0) {
            zj.getExtras().putInt("layout_id", nativeLayoutId);
        }
        adLoader.add(new AdRequestItem(ZjAdTypes.NATIVE, zj));
        // An empty or "[]" defaultAdConfig selects the Context overload. Any other value is passed
        // to the String overload instead, and the context is not passed on.
        return TextUtils.isEmpty(defaultAdConfig) || defaultAdConfig.equals("[]") ? getAdHelper().loadNativeAds(context, adLoader) : getAdHelper().loadNativeAds(defaultAdConfig, adLoader);
    }

    /**
     * Adds six requests that all set layout_id to R.layout.native_banner_ad_style_b: VK, Altamob
     * banner, Fan "h", Admob "h", Admob "r" and ZjAd. Three plain banner requests without extras
     * follow. The order of the add calls is the order the requests have in the loader.
     */
    public static AdLoader addNativeBannerAds(Context context, AdLoader adLoader) {
        AdUnitConfig nativeBannerVKstyleA = new AdUnitConfig(nativeBannerVkId);
        nativeBannerVKstyleA.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b);
        adLoader.add(new AdRequestItem(VkTypes.NATIVE_BANNER, nativeBannerVKstyleA));

        AdUnitConfig altamobBanner = new AdUnitConfig("");
        altamobBanner.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b);
        // The Altamob entry is the only one that also sets the boolean extra "only_init" to true,
        // and its unit id is empty.
        altamobBanner.getExtras().putBoolean("only_init", true);
        adLoader.add(new AdRequestItem(AltamobTypes.BANNER, altamobBanner));


        AdUnitConfig nativeBannerFan = new AdUnitConfig("YOUR_ADMOB_UNIT_ID_5");
        nativeBannerFan.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b);
        adLoader.add(new AdRequestItem(FanTypes.NATIVE_BANNER, "h", nativeBannerFan));

        AdUnitConfig nativeBannerAdmobHigh = new AdUnitConfig("YOUR_ADMOB_UNIT_ID_2");
        nativeBannerAdmobHigh.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b);
        adLoader.add(new AdRequestItem(AdmobTypes.NATIVE_BANNER, "h", nativeBannerAdmobHigh));


        AdUnitConfig nativeBannerAdmobReward = new AdUnitConfig("YOUR_ADMOB_UNIT_ID_4");
        nativeBannerAdmobReward.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b);
        adLoader.add(new AdRequestItem(AdmobTypes.NATIVE_BANNER, "r", nativeBannerAdmobReward));

        AdUnitConfig zjBanner = new AdUnitConfig("");
        zjBanner.getExtras().putInt("layout_id", R.layout.native_banner_ad_style_b);
        adLoader.add(new AdRequestItem(ZjAdTypes.NATIVE_BANNER, zjBanner));


        // These three plain banner requests are built inline with bare configs, so they carry no
        // layout extra.
        adLoader.add(new AdRequestItem(FanTypes.BANNER, "h", new AdUnitConfig("YOUR_ADMOB_UNIT_ID_5")));
        adLoader.add(new AdRequestItem(AdmobTypes.BANNER, "h", new AdUnitConfig("YOUR_ADMOB_UNIT_ID_3")));
        adLoader.add(new AdRequestItem(AdmobTypes.BANNER, "r", new AdUnitConfig("YOUR_ADMOB_UNIT_ID_3")));
        // Makes the same overload choice as the native path, keyed on nativeBannerConfig instead
        // of defaultAdConfig.
        return TextUtils.isEmpty(nativeBannerConfig) || nativeBannerConfig.equals("[]") ? getAdHelper().loadBannerAds(context, adLoader) : getAdHelper().loadBannerAds(nativeBannerConfig, adLoader);
    }

    /**
     * appKeySecondary is what addInterstitialAds passes as its MoPub id.
     */
    public static String appKeyPrimary = "YOUR_MOPUB_UNIT_ID_1";
    public static String appKeySecondary = "YOUR_MOPUB_UNIT_ID_2";

    public static String interstitialAdmobHighId = "YOUR_ADMOB_UNIT_ID_1";
    public static String interstitialAdmobRewardId = "YOUR_ADMOB_UNIT_ID_1";
    public static String interstitialFanHighId = "YOUR_ADMOB_UNIT_ID_1";
    public static String interstitialFanRewardId = "YOUR_ADMOB_UNIT_ID_1";
    public static String interstitialVkId = "YOUR_VK_SLOT_ID_1";

    public static String secondaryMopubId = "YOUR_ADMOB_UNIT_ID_1";
    public static String secondaryAdmobHighId = "YOUR_ADMOB_UNIT_ID_2";
    public static String secondaryAdmobRewardId = "YOUR_ADMOB_UNIT_ID_1";
    public static String secondaryFanHighId = "YOUR_ADMOB_UNIT_ID_1";
    public static String secondaryFanRewardId = "YOUR_ADMOB_UNIT_ID_1";
    public static String secondaryVkId = "YOUR_VK_SLOT_ID_2";

    public static String thirdMopubId = "YOUR_ADMOB_UNIT_ID_1";
    public static String thirdAdmobHighId = "YOUR_ADMOB_UNIT_ID_3";
    public static String thirdAdmobRewardId = "YOUR_ADMOB_UNIT_ID_1";
    public static String thirdFanHighId = "YOUR_ADMOB_UNIT_ID_1";
    public static String thirdFanRewardId = "YOUR_ADMOB_UNIT_ID_1";
    public static String thirdVkId = "YOUR_VK_SLOT_ID_3";

    public static String placeholderIdG = "";
    public static String placeholderIdH = "";
    public static String placeholderIdI = "";
    public static String placeholderIdJ = "";
    public static String placeholderIdK = "";
    public static String placeholderIdL = "";
    public static String placeholderIdM = "";

    public static String restAdmobHighId = "YOUR_ADMOB_UNIT_ID_1";
    public static String restAdmobRewardId = "YOUR_ADMOB_UNIT_ID_1";
    public static String restFanHighId = "YOUR_ADMOB_UNIT_ID_1";
    public static int restLayoutId = 148586;
    public static String restFanRewardId = "YOUR_VK_SLOT_ID_4";
    public static String restNativeId = "YOUR_FAN_PLACEMENT_ID";

    public static String firstAdmobHighId = "YOUR_ADMOB_UNIT_ID_3";
    public static String firstAdmobRewardId = "YOUR_ADMOB_UNIT_ID_2";
    public static int firstLayoutId = 148587;
    public static String firstFanId = "YOUR_VK_SLOT_ID_5";

    public static int bannerLayoutId = 148589;
    public static String bannerFanId = "YOUR_VK_SLOT_ID_6";

    public static int nativeLayoutId = 148591;
    public static String nativeFanId = "YOUR_VK_SLOT_ID_7";

    public static String fourthAdmobId = "YOUR_ADMOB_UNIT_ID_1";

    public static String fifthAdmobHighId = "YOUR_ADMOB_UNIT_ID_1";
    public static String fifthAdmobRewardId = "YOUR_ADMOB_UNIT_ID_4";
    public static int fifthLayoutId = 148592;
    public static String fifthFanId = "YOUR_VK_SLOT_ID_8";

    public static String sixthNativeId = "YOUR_ADMOB_UNIT_ID_5";
    public static String sixthAdmobHighId = "YOUR_ADMOB_UNIT_ID_1";
    public static String sixthAdmobRewardId = "YOUR_ADMOB_UNIT_ID_1";
    public static int sixthLayoutId = 148588;
    public static String sixthFanId = "YOUR_VK_SLOT_ID_9";

    public static int seventhLayoutId = 148569;

    public static String nativeBannerVkId = "YOUR_VK_SLOT_ID_10";

    public static long adIntervalMillis = 3300000; // 55 minutes
    private static String cachedAccountId = "";
    private static int firstAdSlot = -1;
    private static int secondAdSlot = -1;
    private static int thirdAdSlot = -1;

    public static String nativeBannerConfig = "[]";
    /**
     * Read by index like providerNames, so index 3 pairs "admob-banner" with "a-b-h", "a-b-r".
     * Inside a single entry, these keys are separated by a comma and a space.
     */
    public static final String[] nativeBannerProviderNames = {"Admob Advance", "Fan",
            "VK", "admob-banner", "fan-banner", "Self"};
    public static final String[] nativeBannerProviderKeys = {"\"a-n-h\", \"a-n-r\"", "\"f-n-h\"",
            "\"vk\"", "\"a-b-h\", \"a-b-r\"", "\"f-b-h\"", "\"s\""};
    public static boolean[] nativeBannerProviderEnabled = {false, false, false, false, false, false, false};

    /**
     * When this override is empty or "[]", addMixedAds calls the Context overload of
     * loadInterstitialAds; any other value is passed to the String overload.
     */
    public static String interstitialConfig = "[]";
    public static final String[] interstitialProviderNames = {"Admob", "Fan", "MOPUB",
            "VK"};
    public static final String[] interstitialProviderKeys = {"\"a-i-h\", \"a-i-r\"",
            "\"f-i-h\",\"f-i-r\"", "\"mopub\"", "\"vk\""};
    public static boolean[] interstitialProviderEnabled = {false, false, false, false};

    /**
     * Unlike the other two interstitial methods, which pass their own mopub field, this one passes
     * appKeySecondary as the MoPub id.
     */
    public static AdLoader addInterstitialAds(Context context, AdLoader adLoader) {
        return addMixedAds(context, adLoader, interstitialAdmobHighId, interstitialAdmobRewardId,
                interstitialFanHighId, interstitialFanRewardId, appKeySecondary, interstitialVkId);
    }

    public static AdLoader addSecondaryAds(Context context, AdLoader adLoader) {
        return addMixedAds(context, adLoader, secondaryAdmobHighId, secondaryAdmobRewardId,
                secondaryFanHighId, secondaryFanRewardId, secondaryMopubId, secondaryVkId);
    }

    public static AdLoader addThirdPartyAds(Context context, AdLoader adLoader) {
        return addMixedAds(context, adLoader, thirdAdmobHighId, thirdAdmobRewardId, thirdFanHighId,
                thirdFanRewardId, thirdMopubId, thirdVkId);
    }

    /**
     * Appends six interstitial requests in order: Admob "h", Admob "r", Fan "h", Fan "r", MoPub,
     * then VK. Each wraps a bare AdUnitConfig with no extras.
     */
    private static AdLoader addMixedAds(Context context, AdLoader adLoader, String admobHigh, String admobReward,
                                        String fanHigh, String fanReward, String mopub, String vk) {
        adLoader.add(new AdRequestItem(AdmobTypes.INTERSTITIAL, "h", new AdUnitConfig(admobHigh)));
        adLoader.add(new AdRequestItem(AdmobTypes.INTERSTITIAL, "r", new AdUnitConfig(admobReward)));
        adLoader.add(new AdRequestItem(FanTypes.INTERSTITIAL, "h", new AdUnitConfig(fanHigh)));
        adLoader.add(new AdRequestItem(FanTypes.INTERSTITIAL, "r", new AdUnitConfig(fanReward)));
        adLoader.add(new AdRequestItem(MopubTypes.INTERSTITIAL, new AdUnitConfig(mopub)));
        adLoader.add(new AdRequestItem(VkTypes.INTERSTITIAL, new AdUnitConfig(vk)));
        return TextUtils.isEmpty(interstitialConfig) || interstitialConfig.equals("[]") ? getAdHelper().loadInterstitialAds(context, adLoader) : getAdHelper().loadInterstitialAds(interstitialConfig, adLoader);
    }

    /**
     * Opens the private "Global" preferences file. saveAdError writes its two keys here, so
     * anything reading those keys must open this same file name.
     */
    public static SharedPreferences getGlobalPrefs(Context context) {
        return context.getSharedPreferences("Global", Context.MODE_PRIVATE);
    }

    /**
     * Records an ad error by setting ad_error_code to 1 and ad_error_time to the current epoch
     * milliseconds. A later call overwrites both values.
     */
    public static void saveAdError(Context context) {
        SharedPreferences prefs = getGlobalPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ad_error_code", 1);
        editor.putLong("ad_error_time", System.currentTimeMillis());
        // commit() writes synchronously: this runs in the crash handler, before the process ends.
        editor.commit();
    }

    /**
     * Ads are shown unless the "remove_ads" preference is true. If that key was never written, the
     * default false keeps ads on.
     */
    public static boolean shouldShowAds(Context context) {
        return !PrefUtils.getBoolean(context, "remove_ads", false);
    }
}
