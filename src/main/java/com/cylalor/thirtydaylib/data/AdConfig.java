/*
 * Reads feature and ad settings from the JSON string returned by the inherited getConfigJson, one
 * key per method. Each getter parses the whole string again on every call, so nothing is cached
 * and a changed config takes effect on the next call. If the string is empty, cannot be parsed, or
 * lacks the key, each getter returns its own default: true for the rate, TTS and ad-network
 * switches, false for the permission guide, zero for the two rate numbers, an empty list for
 * drawer languages, and a fixed array string for ad priority.
 */
package com.cylalor.thirtydaylib.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obrobex.baseadlib.config.ServerConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdConfig extends ServerConfig {
    public static boolean shouldShowRate(Context context) {
        String git_data = getConfigJson(context);
        Log.e("--ext data==",git_data);
        // The default is to show. Only a present key whose value is not 1 turns it off, so
        // "show_rate":0 gives false.
        boolean showRate = true;
        if (!git_data.equals("")) {
            try {
                JSONObject jsobject = new JSONObject(git_data);
                if (jsobject.has("show_rate")) {
                    showRate = jsobject.getInt("show_rate") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showRate;
    }

    public static boolean isTtsDisabled(Context context) {
        String git_data = getConfigJson(context);
        boolean enable = true;
        if (!git_data.equals("")) {
            try {
                JSONObject jsobject = new JSONObject(git_data);
                if (jsobject.has("tts_1")) {
                    // Returns false only when "tts_1" is 1. A missing key, any other number, or a
                    // parse failure all give true.
                    enable = jsobject.getInt("tts_1") != 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return enable;
    }

    public static String getAdPriority(Context context) {
        String priority = "";
        try {
            String splashAd = getSplashAdJson(context);
            JSONObject jsonObject = new JSONObject(splashAd);
            // If getSplashAdJson returns "", the JSONObject constructor throws and the catch
            // leaves priority empty, so the default below is used. A "splashAd" object without
            // "priority" also yields "" from optString.
            priority = jsonObject.optString("priority");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback is a JSON array string with five entries, so callers get the same shape as
        // a configured value.
        String defaultPriority = "[\"a-h\",\"f-h\",\"a-l\",\"f-l\",\"a-r\"]";
        if (TextUtils.isEmpty(priority)) {
            priority = defaultPriority;
        }
        return priority;
    }

    private static String getSplashAdJson(Context context) {
        String git_data = ServerConfig.getConfigJson(context);
        if (!git_data.equals("")) {
            try {
                JSONObject jsobject = new JSONObject(git_data);
                // Turns the nested "splashAd" object back into a string. A missing key or a
                // non-object value throws and falls through to "".
                return jsobject.getJSONObject("splashAd").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static int getMobvistaRateResult(Context context) {
        String git_data = getConfigJson(context);
        // Returns 0 when the config is empty, the key is missing, or its value is not an integer,
        // so callers cannot tell these cases from a configured 0.
        int result = 0;
        if (!git_data.equals("")) {
            try {
                JSONObject jsobject = new JSONObject(git_data);
                if (jsobject.has("mobvista_rate_result")) {
                    result = jsobject.getInt("mobvista_rate_result");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int getMobvistaRateIndex(Context context) {
        String git_data = getConfigJson(context);
        int result = 0;
        if (!git_data.equals("")) {
            try {
                JSONObject jsobject = new JSONObject(git_data);
                if (jsobject.has("mobvista_rate_index")) {
                    result = jsobject.getInt("mobvista_rate_index");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isMobvistaEnabled(Context context) {
        String git_data = getConfigJson(context);
        // Unlike the permission guide below, this switch defaults to enabled.
        boolean enable = true;
        if (!git_data.equals("")) {
            try {
                JSONObject jsobject = new JSONObject(git_data);
                if (jsobject.has("enable_mobvista")) {
                    enable = jsobject.getInt("enable_mobvista") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return enable;
    }

    public static boolean isPermissionGuideEnabled(Context context) {
        String git_data = getConfigJson(context);
        // Defaults to off, and only an explicit 1 turns the guide on.
        boolean enable = false;
        if (!git_data.equals("")) {
            try {
                JSONObject jsobject = new JSONObject(git_data);
                if (jsobject.has("enablePermissionGuide")) {
                    enable = jsobject.getInt("enablePermissionGuide") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return enable;
    }

    /**
     * 获取抽屉广告语言
     */
    public static ArrayList<String> getDrawerAdLanguages(Context context) {
        ArrayList<String> list=new ArrayList<>();
        String git_data = getConfigJson(context);
        if (!git_data.equals("")) {
            try {
                JSONObject jsobject = new JSONObject(git_data);
                if(jsobject.has("drawer_ad_language")){
                    String str=jsobject.getString("drawer_ad_language");
                    if(!TextUtils.isEmpty(str)){
                        // Entries are not trimmed, and split drops only trailing empty strings:
                        // "en, fr," gives "en" and " fr", while ",en" gives "" and "en".
                        String[] arr= str.split(",");
                        if(arr!=null&&arr.length>0) {
                            for (String s : arr) {
                                list.add(s);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
