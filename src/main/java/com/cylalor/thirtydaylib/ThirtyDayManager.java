/*
 * Central singleton of the library. getInstance builds it once: it reads the saved AppConfig and
 * the stored locale and passes them to init. init stores them in static and instance fields,
 * writes them back to AppConfig and the preferences, then builds the workout categories and the
 * action-id remap. Most later methods rely on appContext, which only init sets, so getInstance
 * must have run first. Category and exercise data come from string-array resources, the guide-tips
 * library and JSON assets, and buildExerciseMap and clearCache rebuild or empty those caches.
 * Workout records come from DataBaseUtils, while sharing and the warm-up list go through helper
 * classes.
 */
package com.cylalor.thirtydaylib;

import android.app.Activity;
import android.content.Context;

import com.zj.lib.guidetips.ExerciseVo;
import com.zj.lib.guidetips.ExercisesUtils;
import com.zj.lib.guidetips.GuideTip;
import com.zj.lib.tts.TtsItem;
import com.zj.lib.tts.TtsManager2;
import com.cylalor.thirtydaylib.activity.DoActionsActivity;
import com.cylalor.thirtydaylib.ad.AdConfig;
import com.cylalor.thirtydaylib.common.Constants;
import com.cylalor.thirtydaylib.common.WarmUpLoader;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.LevelItem;
import com.cylalor.thirtydaylib.model.AppConfig;
import com.cylalor.thirtydaylib.model.LevelInfo;
import com.cylalor.thirtydaylib.model.WorkoutGroup;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirtyDayManager {

    public static Activity activity;

    /**
     * These statics are written by init through this, so any later init call overwrites them for
     * every caller; getInstance runs init only on its first call.
     */
    public static String appId;
    public static String rateUrl;
    public static String moreAppsUrl;
    public static String privacyUrl;
    public static String termsUrl;
    public static String feedbackEmail;
    public static String appName;
    public static String shareText;
    public static String adKey;
    public static String facebookId;
    public static String sku;
    public static String supportEmail;
    public static boolean enabled = true;

    public ReadyListener readyListener;
    public Class mainActivityClass;
    public Class doActionClass;
    public boolean hasAd = false;
    public boolean adShown = false;
    public boolean dataReady = false;
    public AdConfig adConfig;
    public int currentLevel = 0;
    public boolean locked = false;
    public boolean showLevels = true;
    private Context appContext;
    public Map<Integer, Integer> tipIndexMap = new HashMap<>();
    public boolean paused = false;
    public List<String> supportedLocales = Arrays.asList("de", "en", "fr", "pt", "ru");
    public List<String> loadedLocales = new ArrayList<>();
    public List<String> allLocales = Arrays.asList("de", "en", "es", "fr", "it", "nl", "pt", "ru", "sv");
    public List<String> pendingLocales = new ArrayList<>();
    public DoActionsActivity.OnLastActionListener actionListener;
    public static Activity secondActivity;

    public Map<Integer, String> levelNames = new HashMap<>();
    /**
     * Filled by initActionIdMap with keys 0 to 114, each mapped to an action id.
     */
    public HashMap<Integer, Integer> actionIdRemap = new HashMap<>();
    public Map<Integer, String> shortLevelNames = new HashMap<>();

    public interface ReadyListener {
        void onReady();
    }

    public String[][] dataFiles = new String[][]{
            {"td_body/beginner1.json",}
    };

    /**
     * Built once by initCategoryData; clearCache empties it, and only then does the next
     * initCategoryData call rebuild it.
     */
    public ArrayList<WorkoutGroup> categories = new ArrayList<>();

    /**
     * Replaced by each buildExerciseMap call, keyed by the exercise id from the guide-tips
     * library.
     */
    public HashMap<Integer, ActionInfo> exerciseInfoMap = new HashMap<>();

    /**
     * True once the guide-tips library holds at least one tip, which it hands on as guideTips. It
     * reads that library on every call instead of caching the answer.
     */
    public boolean hasExercises() {
        setGuideTips(ExercisesUtils.getInstance(appContext).getTips());
        return guideTips.size() != 0;
    }

    /**
     * Starts empty and is replaced by the library's map on each hasExercises call.
     */
    public Map<Integer, List<GuideTip>> guideTips = new HashMap<>();

    public void setGuideTips(Map<Integer, List<GuideTip>> guideTips) {
        this.guideTips = guideTips;
    }

    private static ThirtyDayManager instance;

    /**
     * Only the first call builds and initialises; later calls return the same object and ignore
     * their context. The locale comes from the td_locale preference, falling back to the device
     * default, and init writes it back. The AppConfig fields are passed in the same order in which
     * init writes its parameters into AppConfig, so each value returns to its own slot.
     */
    public static synchronized ThirtyDayManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThirtyDayManager();
            AppConfig config = new AppConfig(context);
            if (config != null) {
                String defaultLocale = LayoutDirectionUtils.getDefaultLocale(context);
                String locale = PrefUtils.getString(context, "td_locale", defaultLocale);
                // The application context, not the caller's context, is stored so the long-lived
                // singleton does not keep an activity alive.
                instance.init(context.getApplicationContext(), locale,
                        config.gaId,
                        config.beginClass,
                        config.resultClass,
                        config.showAd,
                        config.mopubBannerId,
                        config.resultPageId,
                        config.startWorkoutId,
                        config.cardFanNativeH,
                        config.cardAdmobNativeH,
                        config.cardFanNativeL,
                        config.cardAdmobNativeL,
                        config.cardAdmobNativeR,
                        config.cardMobvista,
                        config.cardAdmobAdvH,
                        config.cardAdmobAdvL,
                        config.bannerIds
                );
            }
        }
        return instance;
    }

    /**
     * Callers may run this again. Each call resets the statics, saves the locale and config, and
     * reruns initCategoryData and initActionIdMap. The first keeps an existing non-empty list and
     * the second puts the same keys again, so repeating init adds no duplicate entries.
     */
    public void init(Context appContext, String userLocale, String gaID,
                     Class beginClass,
                     Class resultClass,
                     boolean showAd,
                     String rateUrl,
                     String moreAppsUrl,
                     String privacyUrl,
                     String termsUrl,
                     String feedbackEmail,
                     String appName,
                     String shareText,
                     String adKey,
                     String facebookId,
                     String sku,
                     String supportEmail,
                     AdConfig adConfig) {
        // Must come first: the preference write and initCategoryData below both use appContext.
        this.appContext = appContext;

        // save the chosen locale
        PrefUtils.putString(appContext, "td_locale", userLocale);

        this.appId = gaID;
        this.mainActivityClass = beginClass;
        this.doActionClass = resultClass;
        this.showLevels = showAd;
        this.rateUrl = rateUrl;
        this.moreAppsUrl = moreAppsUrl;
        this.privacyUrl = privacyUrl;
        this.termsUrl = termsUrl;
        this.feedbackEmail = feedbackEmail;
        this.appName = appName;
        this.shareText = shareText;
        this.adKey = adKey;
        this.facebookId = facebookId;
        this.sku = sku;
        this.supportEmail = supportEmail;
        this.adConfig = adConfig;

        // Parameters go into AppConfig by position, not by matching names. getInstance reads them
        // back in the same order, so the two lists must be changed together.
        AppConfig config = new AppConfig();
        config.gaId = gaID;
        config.beginClass = beginClass;
        config.resultClass = resultClass;
        config.showAd = showAd;
        config.mopubBannerId = rateUrl;
        config.resultPageId = moreAppsUrl;
        config.startWorkoutId = privacyUrl;
        config.cardFanNativeH = termsUrl;
        config.cardAdmobNativeH = feedbackEmail;
        config.cardFanNativeL = appName;
        config.cardAdmobNativeL = shareText;
        config.cardAdmobNativeR = adKey;
        config.cardMobvista = facebookId;
        config.cardAdmobAdvH = sku;
        config.cardAdmobAdvL = supportEmail;
        config.bannerIds = adConfig;
        config.save(appContext);

        // Event tracking reuses the id passed in as gaID.
        EventTracker.trackingId = gaID;

        noOp();
        initCategoryData();
        initActionIdMap();
    }

    public void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    /**
     * Builds one WorkoutGroup per entry of td_category_name. The index i also selects the image
     * from Constants.categoryImages and the level string from td_level_name, so both need at least
     * as many entries as there are categories. Any exception, such as a short array, is logged,
     * and categories keeps the groups built before it.
     */
    public void initCategoryData() {
        try {
            String[] categoryNames = appContext.getResources().getStringArray(R.array.td_category_name);
            String[] trainingDays = appContext.getResources().getStringArray(R.array.td_level_name);
            String[] shortNames = appContext.getResources().getStringArray(R.array.td_short_level_name);
            String[] shortNamePlan = appContext.getResources().getStringArray(R.array.td_short_level_name_plan);


            // A non-empty list is kept as is; clearCache is what forces a new build.
            if (categories == null || categories.size() == 0) {
                categories = new ArrayList<>();
                for (int i = 0; i < categoryNames.length; i++) {
                    String name = categoryNames[i];
                    WorkoutGroup category = new WorkoutGroup();
                    category.title = name;
                    category.image = Constants.categoryImages[i];
                    category.dayNumber = i;

                    ArrayList<LevelItem> levelNames = new ArrayList<>();
                    // The level string is split on underscores: "a_b_c" yields three levels named
                    // a, b and c.
                    String[] nameArray = trainingDays[i].split("_");

                    for (int j = 0; j < nameArray.length; j++) {
                        String levelName = nameArray[j];
                        LevelItem item = new LevelItem(levelName, false);
                        // Levels go in pairs. Positions 0 and 1 take the first short name and plan
                        // text, 2 and 3 the second, 4 and 5 the third. For example "a_b_c_d" gives
                        // titles shortNames[0], shortNames[0], shortNames[1], shortNames[1]. Parts
                        // from position 6 on keep whatever the LevelItem constructor set.
                        if (j == 0 || j == 1) {
                            item.title = shortNames[0];
                            item.description = shortNamePlan[0];
                        }
                        if (j == 2 || j == 3) {
                            item.title = shortNames[1];
                            item.description = shortNamePlan[1];
                        }
                        if (j == 4 || j == 5) {
                            item.title = shortNames[2];
                            item.description = shortNamePlan[2];
                        }

                        levelNames.add(item);
                    }

                    category.items = levelNames;
                    categories.add(category);
                }
            }

        } catch (Exception e) {
            EventTracker.logException(appContext, "App-initData", e, false);
            e.printStackTrace();
        }
    }


    /**
     * Applies the stored locale to the app context, then copies each ExerciseVo from the library
     * into a new ActionInfo. An id whose value is null still gets an empty ActionInfo.
     */
    public HashMap<Integer, ActionInfo> buildExerciseMap() {
        String defaultLocale = LayoutDirectionUtils.getDefaultLocale(appContext);
        String locale = PrefUtils.getString(appContext, "td_locale", defaultLocale);
        LayoutDirectionUtils.setLocale(appContext, locale);

        // A new map is made rather than the old one cleared, so callers holding the previous
        // result keep it unchanged.
        exerciseInfoMap = new HashMap<>();
        Map<Integer, ExerciseVo> map = ExercisesUtils.getInstance(appContext).exercises;

        for (Integer id : map.keySet()) {
            ActionInfo actionInfo = new ActionInfo();
            ExerciseVo exerciseVo = map.get(id);
            if (exerciseVo != null) {
                actionInfo.id = exerciseVo.id;
                actionInfo.alternation = exerciseVo.alternation;
                actionInfo.imagePath = exerciseVo.imagePath;
                actionInfo.name = exerciseVo.name;
                actionInfo.unit = exerciseVo.unit;
                // A speed of 0 falls back to 1000; for example 0 becomes 1000 and 800 stays 800.
                actionInfo.speed = exerciseVo.speed == 0 ? 1000 : exerciseVo.speed;
            }
            exerciseInfoMap.put(id, actionInfo);
        }

        return exerciseInfoMap;
    }

    /**
     * Empties both caches in place. The next initCategoryData call rebuilds categories, and
     * buildExerciseMap rebuilds the exercise map.
     */
    public void clearCache() {
        exerciseInfoMap.clear();
        categories.clear();
    }

    private void noOp() {
    }

    /**
     * Expects a JSON array of objects, each with a name and an exercise array of objects holding
     * actionId and time. A missing key or a parse error is logged. The levels completed before it
     * are returned, and the level being read is dropped, because it is added only after all its
     * exercises are read.
     */
    public ArrayList<LevelInfo> parseLevelJson(String path) {
        ArrayList<LevelInfo> list = new ArrayList<>();
        // load level data
        String jsonData = WorkoutUtils.readAsset(appContext, path);

        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                LevelInfo levelInfo = new LevelInfo();
                levelInfo.name = object.getString("name");

                JSONArray exercises = object.getJSONArray("exercise");

                ArrayList<ActionItem> actionItems = new ArrayList<>();
                for (int j = 0; j < exercises.length(); j++) {
                    ActionItem actionItem = new ActionItem();
                    JSONObject exercise = exercises.getJSONObject(j);

                    actionItem.actionId = exercise.getInt("actionId");
                    actionItem.time = exercise.getInt("time");

                    actionItems.add(actionItem);
                }

                levelInfo.actions = actionItems;

                list.add(levelInfo);
            }
        } catch (Exception e) {
            EventTracker.logException(appContext, "App-getLevelData", e, false);
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Scans the raw text with a regex instead of parsing the JSON, and uses each id as both key
     * and value, so repeated ids collapse into one entry.
     */
    public HashMap<Integer, Integer> parseActionIds(String path) {
        HashMap<Integer, Integer> ids = new HashMap<>();
        String jsonData = WorkoutUtils.readAsset(appContext, path);

        try {
            // collect action ids with a regex
            String regex = "\"actionId\":(.*?),";
            // The lazy group ends at the first comma, and spaces are then stripped, so "actionId":
            // 12, gives 12. A value not directly followed by a comma, such as 5}, makes parseInt
            // throw; that ends the scan, and the ids found so far are returned.
            Pattern r = Pattern.compile(regex);
            Matcher m = r.matcher(jsonData);
            while (m.find()) {
                String actionId = m.group(1);
                if (actionId != null) {
                    int id = Integer.parseInt(actionId.replace(" ", ""));
                    ids.put(id, id);
                }
            }
        } catch (Exception e) {
            EventTracker.logException(appContext, "App-getLevelData", e, false);
            e.printStackTrace();
        }

        return ids;
    }

    /**
     * Sets the flags on the shared instance rather than on this, so the singleton is updated
     * whichever object receives the call.
     */
    public void markReady() {
        instance.adShown = true;
        instance.hasAd = true;
        instance.dataReady = true;
    }

    public ArrayList<TtsItem> getWarmUpList(boolean total) {
        return WarmUpLoader.getInstance().loadWarmUpList(appContext, total, appContext.getResources());
    }

    public int mapId(int originalId) {
        return originalId;
    }

    /**
     * setSpeakerMute flips the current state, so it is called only when that state differs from the
     * wanted one. Asking for the state already in place does nothing.
     */
    public void setTtsEnabled(boolean enabled) {
        if (enabled) {
            if (TtsManager2.getInstance().isSpeakerMuted(appContext)) {
                TtsManager2.getInstance().setSpeakerMute(appContext, true);
            }
        } else {
            if (!TtsManager2.getInstance().isSpeakerMuted(appContext)) {
                TtsManager2.getInstance().setSpeakerMute(appContext, true);
            }
        }
    }

    /**
     * Indexes 0 to 94 map to themselves, and 95 to 105 map to 99 to 109 (each plus 4). Indexes 106
     * to 114 map to ids between 120 and 128 in a fixed, unsorted order, for example 106 to 124 and
     * 111 to 121. No index maps to 95 to 98 or 110 to 119.
     */
    public void initActionIdMap() {
        // maps continuous indexes to action ids
        for (int i = 0; i < 95; i++) {
            actionIdRemap.put(i, i);
        }
        actionIdRemap.put(95, 99);
        actionIdRemap.put(96, 100);
        actionIdRemap.put(97, 101);
        actionIdRemap.put(98, 102);
        actionIdRemap.put(99, 103);
        actionIdRemap.put(100, 104);
        actionIdRemap.put(101, 105);
        actionIdRemap.put(102, 106);
        actionIdRemap.put(103, 107);
        actionIdRemap.put(104, 108);
        actionIdRemap.put(105, 109);
        actionIdRemap.put(106, 124);
        actionIdRemap.put(107, 123);
        actionIdRemap.put(108, 122);
        actionIdRemap.put(109, 126);
        actionIdRemap.put(110, 125);
        actionIdRemap.put(111, 121);
        actionIdRemap.put(112, 120);
        actionIdRemap.put(113, 127);
        actionIdRemap.put(114, 128);
    }

    /**
     * The share template is chosen by the current level index, so td_share_content needs an entry
     * for every level. The template receives the day, days and the app name in that order. The day
     * is shown one-based, so stored day 0 appears as "1".
     */
    public void shareResult(Context context, String days) {
        String[] shareContents = context.getResources().getStringArray(
                R.array.td_share_content);
        String content = String.format(
                shareContents[WorkoutUtils.getCurrentLevel(context)],
                ("" + (WorkoutUtils.getCurrentDay(context) + 1)), days,
                context.getResources().getString(R.string.app_name));
        WorkoutUtils.share(
                context,
                String.format(
                        context.getString(R.string.td_share_title),
                        context.getString(R.string.app_name)), content);
    }

    /**
     * Queries the database on every call; nothing is cached here.
     */
    public WorkoutRecord getCurrentPlan() {
        return DataBaseUtils.getLatestWorkout(appContext);
    }

    public List<WorkoutRecord> getPlans(boolean unfinished) {
        return DataBaseUtils.getAllWorkouts(appContext, unfinished);
    }

}
