/*
 * Helpers for the thirty-day workout screens: text and sizes for views, exercise frames and text
 * read from assets, exercise details looked up by id, and the plan position and per-day progress
 * stored in PrefUtils. The progress methods share one JSON string. loadProgress parses it into a
 * map keyed "level-day", saveDayProgress reloads that map, replaces one entry and writes every
 * entry back, and getOverallProgress averages it over the current level. getDayKey reads the
 * stored category and level, so it names a different key whenever either changes. launchWorkout
 * either opens the player or records a rest day as finished.
 */
package com.cylalor.thirtydaylib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.DayInfo;
import com.zj.lib.guidetips.ExerciseVo;
import com.zj.lib.guidetips.ExercisesUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View, asset and exercise helpers, and the plan position and progress kept in PrefUtils: the
 * current category, level and day ("tag_category_last_pos", "tag_level_pos", "tag_day_pos"), the
 * last finished day under getDayKey, and each day's percent in "exercise_progress" as a JSON array
 * of {level, day, progress}.
 */
public class WorkoutUtils {

    public static void setText(TextView view, String text) {
        view.setText(text == null ? "" : text);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10dp at density 1.5
        // gives 15 + 0.5 = 15.5, which casts to 15, and 3dp gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Uri toUri(String imagePath) {
        // The path is taken relative to the assets root, so "td_action/3/1.png" points at that
        // file inside the assets.
        return Uri.parse("file:///android_asset/" + imagePath);
    }

    /**
     * The asset folder holding an exercise's frames, e.g. "td_action/3/1.png" gives "td_action/3".
     */
    public static String getImageFolder(String imagePath) {
        // With no slash, lastIndexOf gives -1, which is clamped to 0. A bare file name therefore
        // gives an empty folder, and getImagePaths treats that as having no frames.
        return imagePath.substring(0, Math.max(imagePath.lastIndexOf('/'), 0));
    }

    /**
     * The asset paths of the files in folder, in name order; none for an empty folder name.
     */
    public static ArrayList<String> getImagePaths(Context context, String folder) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(folder)) {
                // Any failure while listing is only logged and leaves the list empty.
                String[] names = context.getAssets().list(folder);
                // The sort compares strings, not numbers, so "10.png" comes before "2.png".
                Arrays.sort(names);
                for (String name : names) {
                    paths.add(folder + "/" + name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    public static Bitmap loadBitmap(Context context, String path) {
        try {
            // Returns null when the asset cannot be opened, and also when decodeStream cannot
            // decode its data.
            return BitmapFactory.decodeStream(context.getAssets().open(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The whole text of an asset, or "" when it cannot be read.
     */
    public static String readAsset(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4096-byte chunks until read no longer returns a positive count.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded only after the whole asset is read, so a multibyte character
            // split across two chunks stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int randomIndex(int n) {
        // Math.random is below 1, so the result lies in 0..n-1. For example, n = 5 with a random
        // value of 0.99 gives 4, and n = 0 always gives 0.
        return (int) (Math.random() * n);
    }

    private static ExerciseVo getExercise(Context context, int id) {
        ExerciseVo exercise = ExercisesUtils.getInstance(context).exercises.get(id);
        // An unknown id yields a new ExerciseVo, so the name, introduce and videoUrl getters
        // return what a fresh object holds rather than throwing.
        return exercise == null ? new ExerciseVo() : exercise;
    }

    public static String getActionName(Context context, int id) {
        return getExercise(context, id).name;
    }

    public static String getActionIntroduce(Context context, int id) {
        return getExercise(context, id).introduce;
    }

    public static String getVideoUrl(Context context, int id) {
        return getExercise(context, id).videoUrl;
    }

    public static void watchVideo(Context context, String url) {
        try {
            // Any failure, for example no app able to open the URL, is only logged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void share(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // title is used both as the subject extra and as the chooser heading.
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static int getCategory(Context context) {
        // Plan positions are zero-based and default to the first category, level and day.
        return PrefUtils.getInt(context, "tag_category_last_pos", 0);
    }

    public static int getCurrentLevel(Context context) {
        return PrefUtils.getInt(context, "tag_level_pos", 0);
    }

    public static int getCurrentDay(Context context) {
        return PrefUtils.getInt(context, "tag_day_pos", 0);
    }

    public static String getDayTitle(Context context, int day) {
        // Days are stored zero-based, so day 0 is titled as day 1.
        return context.getString(R.string.td_day_title, day + 1);
    }

    /**
     * Key of the current plan's last finished day, named after its asset: td_body/beginner1.json
     * gives "body_beginner1_lastday".
     */
    public static String getDayKey(Context context) {
        // dataFiles is indexed [category][level]. A stored position outside the array throws
        // ArrayIndexOutOfBoundsException.
        String file = ThirtyDayManager.getInstance(context).dataFiles[getCategory(context)][getCurrentLevel(context)];
        return file.substring(3, file.length() - 5).replace('/', '_') + "_lastday";
    }

    /**
     * The last finished day of the current plan, -1 when none.
     */
    public static int getCurrentIndex(Context context) {
        return PrefUtils.getInt(context, getDayKey(context), -1);
    }

    public static void markDayFinished(Context context) {
        // The day is stored under the current plan's key, so each category and level pair keeps
        // its own last finished day.
        PrefUtils.putInt(context, getDayKey(context), getCurrentDay(context));
    }

    public static String getProgressKey(int category, int level) {
        // For example, category 1 and level 2 give "progress_1_2".
        return "progress_" + category + "_" + level;
    }

    /**
     * Each day's percent keyed "level-day".
     */
    public static HashMap<String, DayInfo> loadProgress(Context context) {
        HashMap<String, DayInfo> map = new HashMap<>();
        try {
            String json = PrefUtils.getString(context, "exercise_progress", "");
            // An absent or empty value parses as an empty array and gives an empty map. Malformed
            // JSON is logged, and the map keeps whatever entries were read before the failure.
            JSONArray array = new JSONArray(TextUtils.isEmpty(json) ? "[]" : json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                DayInfo dayInfo = new DayInfo();
                dayInfo.progress = object.getInt("progress");
                // Level 0, day 5 is keyed "0-5". A later entry with the same level and day
                // overwrites an earlier one.
                map.put(object.getInt("level") + "-" + object.getInt("day"), dayInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void saveDayProgress(Context context, int level, int day, int progress) {
        // The whole stored array is rewritten on each save, so the entries of other days survive
        // only because they are reloaded here first.
        HashMap<String, DayInfo> map = loadProgress(context);
        DayInfo dayInfo = new DayInfo();
        dayInfo.progress = progress;
        map.put(level + "-" + day, dayInfo);
        JSONArray array = new JSONArray();
        try {
            for (String key : map.keySet()) {
                // A key splits back into level and day only when both are non-negative; a minus
                // sign would add extra parts.
                String[] parts = key.split("-");
                array.put(new JSONObject().put("level", Integer.parseInt(parts[0]))
                        .put("day", Integer.parseInt(parts[1])).put("progress", map.get(key).progress));
            }
        } catch (Exception e) {
            // An exception ends the loop, and only the entries added before it are saved.
            e.printStackTrace();
        }
        PrefUtils.putString(context, "exercise_progress", array.toString());
    }

    public static void saveDayResult(Context context, int category, int level, int day, long millis) {
        // Any finished day is stored as 100 percent.
        saveDayProgress(context, level, day, 100);
    }

    public static void resetWorkoutProgress(Context context) {
        // The current day's entry is set to 0, not removed.
        saveDayProgress(context, getCurrentLevel(context), getCurrentDay(context), 0);
    }

    /**
     * Mean percent done over the 30 days of the current level.
     */
    public static int getOverallProgress(Context context) {
        HashMap<String, DayInfo> map = loadProgress(context);
        int sum = 0;
        // The sum always covers 30 days, so a missing day counts as 0 and values above 100 are
        // capped. For example, day 0 at 100 and day 1 at 50 give 150 / 30 = 5, with integer
        // division rounding down.
        for (int day = 0; day < 30; day++) {
            DayInfo dayInfo = map.get(getCurrentLevel(context) + "-" + day);
            sum += dayInfo == null ? 0 : Math.min(dayInfo.progress, 100);
        }
        return sum / 30;
    }

    /**
     * Starts the player with the plan's exercises for that day. A rest day has none, so it is
     * recorded as done instead.
     */
    public static void launchWorkout(Activity activity, int level, int day, int requestCode) {
        ThirtyDayManager manager = ThirtyDayManager.getInstance(activity);
        // Parses the level file of the stored category and takes that day's entry, so day must be
        // a valid index into the parsed list.
        ArrayList<ActionItem> actions = manager.parseLevelJson(manager.dataFiles[getCategory(activity)][level]).get(day).actions;
        if (actions.isEmpty()) {
            // No activity starts for a rest day, so nothing comes back to the caller under
            // requestCode.
            saveDayProgress(activity, level, day, 100);
        } else {
            // When the player returns, the caller's onActivityResult receives requestCode.
            activity.startActivityForResult(new Intent(activity, LWDoActionActivity.class)
                    .putExtra(LWDoActionActivity.EXTRA_LIST, actions), requestCode);
        }
    }
}
