/*
 * Loads exercise data for the device language from the native library guidetips and keeps it,
 * keyed by exercise id, in one shared instance. The first getInstance call reads the supported
 * languages and language_REGION codes from an asset properties file into two static lists, then
 * fills the map. Later calls reparse only when getLanguage resolves to a different code than the
 * one last loaded. parseExercises turns the JSON array returned by the native getAllJson into
 * ExerciseVo objects, unescaping text and tips along the way, and the get methods derive per-id
 * maps from that result.
 */
package com.zj.lib.guidetips;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExercisesUtils {
    public static List<String> supportLanguages = new ArrayList<>();
    public static List<String> supportRegions = new ArrayList<>();

    static {
        // Runs once when the class is initialized, so the native methods below are bound before
        // any call reaches them.
        System.loadLibrary("guidetips");
    }

    public AssetManager assets;
    /**
     * Replaced as a whole by init; it holds an empty map when parsing fails.
     */
    public Map<Integer, ExerciseVo> exercises = new HashMap<>();
    /**
     * The code the map was last loaded for, compared in getInstance to detect a locale change.
     */
    public String language = "";
    private static ExercisesUtils instance;

    private static native String getAllJson(AssetManager mgr, String language);

    public static void setTrackingId(String trackingId) {
        AnalyticsHelper.setTrackingId(trackingId);
    }

    /**
     * The language lists are filled only on the first call, so getLanguage returns "en" until
     * then.
     */
    public static ExercisesUtils getInstance(Context context) {
        if (instance == null) {
            try {
                Properties properties = null;
                String languagesString = "";
                try {
                    properties = new Properties();
                    try (InputStream in = context.getAssets().open("support_languages.properties")) {
                        properties.load(in);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (properties.containsKey("languages")) {
                    languagesString = properties.getProperty("languages");
                }
                String[] languages = null;
                // The value is split only if it contains "@". "en@de@pt_BR" gives languages en and
                // de and region pt_BR, while a single entry with no "@", such as "en", leaves both
                // lists empty.
                if (languagesString != null && languagesString.contains("@")) {
                    languages = languagesString.split("@");
                }

                // Both lists are cleared before filling, so they hold only what this read
                // produced.
                supportLanguages.clear();
                supportRegions.clear();
                if (languages != null) {
                    for (String language : languages) {
                        if (language!=null) {
                            if (language.contains("_")) {
                                supportRegions.add(language);
                            } else {
                                supportLanguages.add(language);
                            }
                        }
                    }
                }

                for (String s : supportRegions) {
                    Log.e("--support1=", s);
                }

                for (String language : supportLanguages) {
                    Log.e("--support=", language);
                }
            } catch (Exception e){
                e.printStackTrace();
            } catch (Error error){
                error.printStackTrace();
            }

            instance = new ExercisesUtils();
            // A new instance always starts with an empty map, so init runs on the first call.
            if (instance.exercises == null || instance.exercises.size() == 0) {
                instance.init(context);
            }
        } else {
            String localLanguage = getLanguage(context);
            // A map that came back empty is reparsed only if the resolved language changes.
            if (!TextUtils.equals(localLanguage, instance.language)) {
                instance.init(context);
            }
        }
        return instance;
    }

    /**
     * Order matters: assets and language are set before parseExercises, which hands assets to
     * getAllJson and receives the language field just set.
     */
    private void init(Context context) {
        instance.assets = context.getAssets();
        instance.language = getLanguage(context);
        instance.exercises = instance.parseExercises(context, language);
    }

    /**
     * 解析so库json，填充exercises
     */
    public Map<Integer, ExerciseVo> parseExercises(Context context, String language) {
        Map<Integer, ExerciseVo> map = new HashMap<>();
        AnalyticsHelper.sendEventSampled(context, "SO解析", "开始解析", "", 10);
        // Returns the whole exercise list for the language as JSON text, expected to be an array
        // of objects with the keys read below.
        String json = getAllJson(assets, language);
        if (TextUtils.isEmpty(json)) {
            AnalyticsHelper.logEvent(context, "SO解析", "解析失败", "");
            return map;
        }
        try {
            JSONArray array = new JSONArray(json);
            // Each entry is put in the map as soon as it is built. A JSONException on a later
            // entry, such as from a missing key, therefore leaves the earlier entries in the
            // returned map, and a repeated id replaces the earlier entry.
            for (int i = 0; i < array.length(); i++) {
                ExerciseVo vo = new ExerciseVo();
                JSONObject object = array.getJSONObject(i);
                int id = object.getInt("id");
                String name = object.getString("name");
                String unit = object.getString("unit");
                String videoUrl = object.getString("videoUrl");
                String introduce = object.getString("introduce");
                String imagePath = object.getString("imagePath");
                String muscle = object.getString("muscle");
                boolean alternation = object.getBoolean("alternation");
                int speed = object.getInt("speed");
                // A speed of 0 is stored as 1000.
                if (speed == 0) {
                    speed = 1000;
                }
                JSONArray tips = object.getJSONArray("tips");

                vo.id = id;
                vo.unit = unit;
                vo.name = unescapeText(name);
                vo.videoUrl = videoUrl;
                vo.introduce = unescapeText(introduce);
                vo.imagePath = imagePath;
                vo.alternation = alternation;
                vo.speed = speed;
                vo.coachTips = parseTips(tips);
                vo.muscle = muscle;
                vo.parseMuscleIds();
                map.put(id, vo);
            }
            AnalyticsHelper.sendEventSampled(context, "SO解析", "解析成功", "", 10);
        } catch (JSONException e) {
            e.printStackTrace();
            AnalyticsHelper.logEvent(context, "SO解析", "解析失败", "");
        }

        return map;
    }

    /**
     * Turns two-character escape sequences into the characters they name; for example, a backslash
     * followed by n becomes a newline. Null becomes the empty string.
     */
    private static String unescapeText(String s) {
        return s != null
                ? s.replace("\\n", "\n")
                .replace("\\'", "'")
                .replace("\\’", "’")
                .replace("\\\"", "\"")
                : "";
    }

    /**
     * On a JSONException, the tips parsed before the bad entry are returned.
     */
    private static List<GuideTip> parseTips(JSONArray array) {
        List<GuideTip> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int key = object.getInt("type");
                String text = object.getString("text");
                if (text != null) {
                    text = unescapeText(text);
                }
                GuideTip tip = new GuideTip(key, text);
                result.add(tip);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Map<Integer, String> getIntroductions() {
        Map<Integer, String> map = new HashMap<>();
        for (Integer key : exercises.keySet()) {
            ExerciseVo exerciseVo = exercises.get(key);
            String introduce = exerciseVo.introduce;
            if (introduce != null) {
                // The text was already unescaped in parseExercises; this pass changes only
                // backslash sequences still left in it.
                introduce = unescapeText(introduce);
            }
            map.put(key, introduce);
        }
        return map;
    }

    public Map<Integer, List<GuideTip>> getTips() {
        Map<Integer, List<GuideTip>> map = new HashMap<>();
        for (Integer key : exercises.keySet()) {
            ExerciseVo exerciseVo = exercises.get(key);
            List<GuideTip> tips = exerciseVo.coachTips;
            // Exercises with a null or empty tip list get no entry, so callers must allow for a
            // missing key.
            if (tips != null && tips.size() > 0) {
                map.put(key, tips);
            }
        }
        return map;
    }

    /**
     * Starts from "en", takes the device language if it is listed, then the language_REGION pair
     * if that is listed. With a pt/BR locale, listing "pt_BR" gives "pt_BR", listing only "pt"
     * gives "pt", and listing neither gives "en".
     */
    public static String getLanguage(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        String region = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        String defaultLanguage = "en";

        if (supportLanguages.contains(language)){
            defaultLanguage = language;
        }

        if (supportRegions.contains(language + "_" + region)){
            defaultLanguage = language + "_" + region;
        }

        return defaultLanguage;
    }

    public static native void decode(byte[] data, int length, int headSize, long seed);

    public Map<Integer, String> getVideoUrls() {
        Map<Integer, String> map = new HashMap<>();
        for (Integer key : exercises.keySet()) {
            ExerciseVo exerciseVo = exercises.get(key);
            String videoUrl = "";
            // A null or empty URL is returned as "", so every id maps to a non-null value.
            if (!TextUtils.isEmpty(exerciseVo.videoUrl)) {
                videoUrl = exerciseVo.videoUrl;
            }
            map.put(key, videoUrl);
        }
        return map;
    }
}
