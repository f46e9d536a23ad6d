/*
 * Picks one self-promotion entry from the remote config JSON and shows it inside a view group
 * supplied by the caller. getAloneSelfAdsJson pulls out the "alone_self_ads" array as text,
 * getAloneSelfAds turns that text into AloneAdItem objects, and showAloneAdWithListener walks
 * those items starting from an index kept in AppPrefs under "ALONE_SELF_ADS_INDEX". Items with no
 * package name, or whose app is already installed, are skipped by raising the index and calling
 * again, so one call moves forward until it shows an item or runs past the end. Clicking or
 * closing the shown view can also raise the same index, so the next call starts at a later entry.
 * The static adShown flag carries the result out of the recursive calls.
 */
package loseweight.forwomen.workout.fitness.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.data.Settings;
import com.obrobex.baseadlib.config.RemoteConfig;
import com.obrobex.baseadlib.utils.AdBlockChecker;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.model.AloneAdItem;
import com.cylalor.thirtydaylib.util.EventTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AloneAdHelper {

    /**
     * Cleared at the start of each call and set when that call attaches an ad.
     */
    private static boolean adShown = false;

    /**
     * Callback for clicks on the ad view; when one is given, it replaces the default step of
     * opening marketUrl.
     */
    public interface AdClickListener {
        void onAdClick(AloneAdItem aloneAdItem);
    }

    /**
     * Returns the "alone_self_ads" array serialized again as a string. It returns "" when the
     * config text is empty, has no such key, or fails to parse. Any exception, including a
     * non-array value under that key, is printed and swallowed.
     */
    public static String getAloneSelfAdsJson(Context mContext) {
        String result = "";
        String remoteConfigJsonStr = RemoteConfig.getConfigJson(mContext);
        if (!remoteConfigJsonStr.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(remoteConfigJsonStr);
                if (jsonObject.has("alone_self_ads")) {
                    result = jsonObject.getJSONArray("alone_self_ads").toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds one AloneAdItem for each array element, in array order. All seven keys are read with
     * getString, so an element missing any key throws JSONException and ends the loop. Items
     * parsed before it are kept and the rest are dropped: with three elements where the second
     * lacks "app_icon", the result holds only the first. An empty or missing config gives an empty
     * list.
     */
    public static ArrayList<AloneAdItem> getAloneSelfAds(Context mContext) {
        ArrayList<AloneAdItem> jsonParseModel = new ArrayList<AloneAdItem>();
        String adJsonStr = getAloneSelfAdsJson(mContext);
        if (!TextUtils.isEmpty(adJsonStr)) {
            try {
                JSONArray ms = new JSONArray(adJsonStr);
                for (int i = 0; i < ms.length(); i++) {
                    AloneAdItem aloneAdItem = new AloneAdItem();
                    JSONObject obj = ms.getJSONObject(i);
                    aloneAdItem.action = obj.getString("action");
                    aloneAdItem.appCover = obj.getString("app_cover");
                    aloneAdItem.appDes = obj.getString("app_des");
                    aloneAdItem.appName = obj.getString("app_name");
                    aloneAdItem.marketUrl = obj.getString("market_url");
                    aloneAdItem.packageName = obj.getString("package");
                    aloneAdItem.appIcon = obj.getString("app_icon");
                    jsonParseModel.add(aloneAdItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonParseModel;
    }

    /**
     * Shows the next ad with the default click handling, which opens the item's marketUrl.
     */
    public static boolean showAloneAd(final Context context, final ViewGroup adContainer, final int adLayout) {
        return showAloneAdWithListener(context, adContainer, adLayout, null);
    }

    /**
     * Returns true only if this call added an ad view to adContainer. With a null adContainer the
     * view is still built and skipped entries still raise the index, but the call returns false.
     */
    public static boolean showAloneAdWithListener(final Context context, final ViewGroup adContainer, final int adLayout, final AdClickListener listener) {
        // Reset on entry so that a true left by an earlier call cannot leak into this one.
        adShown = false;
        try {
            //首次运行时，若已有推广索引则重置为1
            if (!AppPrefs.getBoolean(context, "HAS_CACHE_ALONE_AD_COVER", false)) {
                // The flag is written before the index check, so this adjustment runs only on the
                // first call that finds the flag unset. A stored index of 5 becomes 1, while 0
                // stays 0.
                AppPrefs.putBoolean(context, "HAS_CACHE_ALONE_AD_COVER", true);
                int aloneAdIndex = AppPrefs.getInt(context, "ALONE_SELF_ADS_INDEX", 0);
                if (aloneAdIndex > 0) {
                    AppPrefs.putInt(context, "ALONE_SELF_ADS_INDEX", 1);
                }
            }
            final ArrayList<AloneAdItem> jsonParseModel = getAloneSelfAds(context);
            if (jsonParseModel != null && jsonParseModel.size() > 0) {
                // Once the index reaches the list size, nothing is shown and the method returns
                // false.
                final int aloneAdIndex = AppPrefs.getInt(context, "ALONE_SELF_ADS_INDEX", 0);
                if (aloneAdIndex < jsonParseModel.size()) {
                    final AloneAdItem aloneAdItem = jsonParseModel.get(aloneAdIndex);
                    if (aloneAdItem != null) {
                        if (aloneAdItem.packageName == null || AdBlockChecker.isAppInstalled(context, aloneAdItem.packageName)) {
                            //包名为空或应用已安装，跳到下一个
                            AppPrefs.putInt(context, "ALONE_SELF_ADS_INDEX", aloneAdIndex + 1);
                            // The recursion depth is bounded by the list length. Each step raises
                            // the stored index by one, and once the index reaches size() the check
                            // above fails and false comes back. Example: a list of 3, index 0,
                            // entries 0 and 1 installed; the index goes 0 to 1 to 2 and entry 2 is
                            // shown.
                            return showAloneAdWithListener(context, adContainer, adLayout, listener);
                        }
                        LayoutInflater inflater = LayoutInflater.from(context);
                        // Inflated with no parent, so layout_* attributes on the layout's root are
                        // not kept. The layout must contain tv_title, tv_des, btn_close and
                        // iv_icon; otherwise the calls below throw, the outer catch handles it and
                        // the method returns false.
                        final View adView = inflater.inflate(adLayout, null);

                        TextView mTitle = (TextView) adView.findViewById(R.id.tv_title);
                        TextView mDes = (TextView) adView.findViewById(R.id.tv_des);
                        ImageView mBtnClose = (ImageView) adView.findViewById(R.id.btn_close);
                        ImageView mIcon = (ImageView) adView.findViewById(R.id.iv_icon);
                        //部分应用使用本地图标
                        if (TextUtils.equals(aloneAdItem.packageName, "breastenlarger.bodyeditor.photoeditor")) {
                            mIcon.setImageResource(R.drawable.ic_body_editor);
                        } else if (TextUtils.equals(aloneAdItem.packageName, "com.popularapp.periodcalendar")) {
                            mIcon.setImageResource(R.drawable.icon_pc);
                        } else if (TextUtils.equals(aloneAdItem.packageName, "buttocksworkout.hipsworkouts.forwomen.legworkout")) {
                            mIcon.setImageResource(R.drawable.ic_butt);
                        } else {
                            // Every other entry loads appIcon, a URL taken from the config,
                            // through Glide.
                            Glide.with(context).load(aloneAdItem.appIcon).into(mIcon);
                        }

                        AppDataHelper.setTextOrEmpty(mTitle, aloneAdItem.appName);
                        AppDataHelper.setTextOrEmpty(mDes, aloneAdItem.appDes);
                        // If Settings' isVoiceOn is false, a click sets it true and raises the
                        // index, so only clicks made while the flag is false move the rotation on.
                        // With a listener, the listener handles the click and a home-page event is
                        // logged; without one, marketUrl is opened and a result-page event is
                        // logged.
                        adView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!Settings.getInstance().isVoiceOn) {
                                    Settings.getInstance().isVoiceOn = true;
                                    int currentAloneAdIndex = AppPrefs.getInt(context, "ALONE_SELF_ADS_INDEX", 0);
                                    currentAloneAdIndex++;
                                    AppPrefs.putInt(context, "ALONE_SELF_ADS_INDEX", currentAloneAdIndex);
                                }
                                if (listener != null) {
                                    listener.onAdClick(aloneAdItem);
                                    EventTracker.logEvent(context, "独立推广", "首页点击", aloneAdItem.packageName);
                                } else {
                                    if (aloneAdItem != null) {
                                        try {
                                            // Tries the Google Play app first through setPackage.
                                            // If that start throws, for example because the
                                            // package is absent, the same URL is opened with any
                                            // handler. FLAG_ACTIVITY_NEW_TASK is needed because
                                            // context may not be an Activity.
                                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aloneAdItem.marketUrl));
                                            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            marketIntent.setPackage("com.android.vending");
                                            context.startActivity(marketIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aloneAdItem.marketUrl));
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }

                                        }
                                        if (aloneAdItem.appDes != null) {
                                            EventTracker.logEvent(context, "独立推广", "结果页点击", aloneAdItem.packageName);
                                        }
                                    }

                                }

                            }
                        });

                        // Closing hides only the ad view and leaves adContainer visible. It raises
                        // the index when isVoiceOn is false, but unlike a click it does not set
                        // that flag.
                        mBtnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!Settings.getInstance().isVoiceOn) {
                                    int currentAloneAdIndex = AppPrefs.getInt(context, "ALONE_SELF_ADS_INDEX", 0);
                                    currentAloneAdIndex++;
                                    AppPrefs.putInt(context, "ALONE_SELF_ADS_INDEX", currentAloneAdIndex);
                                }
                                adView.setVisibility(View.GONE);
                                if (aloneAdItem != null) {
                                    EventTracker.logEvent(context, "独立推广", "点击关闭", aloneAdItem.packageName);
                                }
                            }
                        });
                        // Earlier children are removed first, so the container holds only this ad
                        // view.
                        if (adContainer != null) {
                            adShown = true;
                            adContainer.removeAllViews();
                            adContainer.setVisibility(View.VISIBLE);
                            adContainer.addView(adView);
                            EventTracker.logEvent(context, "独立推广", "实际显示", aloneAdItem.packageName);

                        }

                    }
                }
            }
        } catch (Exception e) {
            // A failure anywhere, including missing view ids, is printed and falls through to
            // return the current adShown.
            e.printStackTrace();
        }

        // True only when this call attached an ad.
        return adShown;
    }
}
