/*
 * Helpers around the app's stored workout and user data, plus a few UI and time utilities. Most
 * methods read and write preference keys through PrefUtils and AppPrefs. resetProgress clears the
 * data for each body part and level. exportDataJson collects part of those keys, together with the
 * workout database rows, into a two-part JSON backup, and importDataJson writes the same shape
 * back. getLastDayKey builds key names that both sides share, so export and import agree only
 * while they use the same indices. formatSyncTime turns a backup timestamp into a localized label,
 * and restartSyncIfAuthorized restarts the background sync service.
 */
package loseweight.forwomen.workout.fitness.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.util.DateUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.click.AppConstants;
import loseweight.forwomen.workout.fitness.service.SyncService;
import loseweight.forwomen.workout.fitness.views.SyncConflictDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataHelper {

    /**
     * Null and empty text both clear the view; tv itself must not be null.
     */
    public static void setTextOrEmpty(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setText("");
        } else {
            tv.setText(text);
        }
    }

    /**
     * 重置计划
     */
    public static void resetProgress(Context mContext) {
        // Walks every body-part and level pair. For each pair it sets the last-day value to -1 and
        // the progress string to thirty zeros.
        for (int i = 0; i < AppConstants.bodyPartKeys.length; i++) {
            for (int j = 0; j < AppConstants.levelKeys.length; j++) {
                PrefUtils.putInt(mContext, getLastDayKey(i, j), -1);
                // 重置进度数据
                PrefUtils.putString(mContext, WorkoutUtils.getProgressKey(i, j), "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");

            }
        }
        // Category data is set up again only after every store above has been reset.
        PrefUtils.putString(mContext, "exercise_progress", "[]");
        //重新初始化分类数据
        ThirtyDayManager.getInstance(mContext.getApplicationContext()).initCategoryData();

    }

    /**
     * Returns "<bodyPartKey>_<levelKey>_lastday" built from AppConstants; for example, (0, 2)
     * joins bodyPartKeys[0], levelKeys[2] and the suffix with underscores. An out-of-range index
     * gives "", and callers then read or write under that empty key instead of failing.
     */
    public static String getLastDayKey(int bodypart, int level) {
        String key = "";
        if (bodypart >= 0 && bodypart < AppConstants.bodyPartKeys.length && level >= 0 && level < AppConstants.levelKeys.length) {
            key = AppConstants.bodyPartKeys[bodypart] + "_" + AppConstants.levelKeys[level] + "_lastday";
        }
        return key;
    }

    public static int getReservedA(Context context) {
        return 0;
    }

    public static int getReservedB(Context context) {
        return 0;
    }

    /**
     * -1 when no day position has been stored.
     */
    public static int getDayPos(Context mContext) {
        return PrefUtils.getInt(mContext, "tag_day_pos", -1);
    }

    public static int getCategoryPos(Context mContext) {
        return 0;
    }

    public static int getLevelPos(Context mContext) {
        return PrefUtils.getInt(mContext, "tag_level_last_pos", -1);
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context mContext, float dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns "{}" if any JSONException occurs, including unparsable stored weight or progress
     * text, so a partly built object is never returned. Only body part 0 at levels 0, 2 and 4 is
     * exported, as level1LastDay to level3LastDay plus their progress strings. The other pairs
     * that resetProgress touches are left out.
     */
    public static String exportDataJson(Context mContext) {
        String resultStr = "{}";
        try {
            String history = PrefUtils.getString(mContext, "data_weight", "[]");
            JSONArray weightArray = new JSONArray(history);
            JSONObject resultJson = new JSONObject();
            JSONObject userDataJson = new JSONObject();
            JSONObject exerciseDataJson = new JSONObject();

            // categoryPos is always 0 here, because getCategoryPos returns that constant. levelPos
            // comes from tag_level_last_pos and is -1 when unset.
            exerciseDataJson.put("categoryPos", getCategoryPos(mContext));
            exerciseDataJson.put("levelPos", getLevelPos(mContext));
            exerciseDataJson.put("lastExerciseTime", PrefUtils.getLong(mContext, "last_exercise_time", 0l));
            exerciseDataJson.put("dayList", new JSONArray(PrefUtils.getString(mContext, "exercise_progress", new JSONArray().toString())));

            exerciseDataJson.put("level1LastDay", PrefUtils.getInt(mContext, getLastDayKey(0, 0), -1));
            exerciseDataJson.put("level2LastDay", PrefUtils.getInt(mContext, getLastDayKey(0, 2), -1));
            exerciseDataJson.put("level3LastDay", PrefUtils.getInt(mContext, getLastDayKey(0, 4), -1));
            exerciseDataJson.put("currentLevel", 0);

            exerciseDataJson.put(WorkoutUtils.getProgressKey(0, 0), PrefUtils.getString(mContext, WorkoutUtils.getProgressKey(0, 0), "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0"));
            exerciseDataJson.put(WorkoutUtils.getProgressKey(0, 2), PrefUtils.getString(mContext, WorkoutUtils.getProgressKey(0, 2), "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0"));
            exerciseDataJson.put(WorkoutUtils.getProgressKey(0, 4), PrefUtils.getString(mContext, WorkoutUtils.getProgressKey(0, 4), "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0"));

            exerciseDataJson.put("totalWorkouts", PrefUtils.getTotalWorkouts(mContext));
            exerciseDataJson.put("totalTimes", PrefUtils.getTotalTimes(mContext));

            // detail is added only when the database export is not null. importDataJson reads it
            // with getJSONArray, so a backup without it fails to import.
            final JSONArray detailWorkouts = DataBaseUtils.exportToJson(mContext);
            if (detailWorkouts != null) {
                exerciseDataJson.put("detail", detailWorkouts);
            }
            userDataJson.put("weight", weightArray);
            userDataJson.put("weightunit", PrefUtils.getWeightUnit(mContext));
            userDataJson.put("heightunit", PrefUtils.getHeightUnit(mContext));
            userDataJson.put("height", AppPrefs.getLastInputHeight(mContext));

            userDataJson.put("gender", PrefUtils.getInt(mContext, "user_gender", 2));
            // Default birthday, used only when user_birth_date is unset. The calendar is pinned to
            // the start of a fixed day in local time, then passed through DateUtils.startOfDayGmt.
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.YEAR, 1990);
            calendar1.set(Calendar.MONTH, Calendar.JANUARY);
            calendar1.set(Calendar.DAY_OF_MONTH, 1);
            calendar1.set(Calendar.HOUR_OF_DAY, 0);
            calendar1.set(Calendar.MINUTE, 0);
            calendar1.set(Calendar.SECOND, 0);
            calendar1.set(Calendar.MILLISECOND, 0);
            userDataJson.put("birthday", PrefUtils.getLong(mContext, "user_birth_date",
                    DateUtils.startOfDayGmt(calendar1.getTimeInMillis())).longValue());

            //状态更新时间
            userDataJson.put("updatetime", AppPrefs.getLong(mContext, "last_update_user_status_time", 0l));

            // targetWeight is left out when it is not positive; the import side likewise applies
            // only positive values.
            if (AppPrefs.getTargetWeight(mContext) > 0) {
                userDataJson.put("targetWeight", AppPrefs.getTargetWeight(mContext));
            }

            resultJson.put("userData", userDataJson);
            resultJson.put("exerciseData", exerciseDataJson);
            resultStr = resultJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Returns false on any exception, but values written before the failure stay in place, and
     * has_do_exercise is set true even when the import fails. These keys throw if absent:
     * categoryPos, levelPos, lastExerciseTime, dayList, detail, weight, weightunit, heightunit,
     * gender, birthday and updatetime. The other keys fall back to defaults or are skipped.
     */
    public static boolean importDataJson(Context mContext, String dataJsonStr) {
        boolean result = true;
        PrefUtils.putBoolean(mContext, "has_do_exercise", true);
        try {
            JSONObject resultJson = new JSONObject(dataJsonStr);
            JSONObject exerciseDataJson = resultJson.getJSONObject("exerciseData");
            JSONObject userDataJson = resultJson.getJSONObject("userData");
            // categoryPos is stored under tag_category_last_pos, which exportDataJson does not
            // read back. currentLevel goes to tag_level_pos.
            PrefUtils.putInt(mContext, "tag_category_last_pos", exerciseDataJson.getInt("categoryPos"));
            PrefUtils.putInt(mContext, "tag_level_last_pos", exerciseDataJson.getInt("levelPos"));
            PrefUtils.putLong(mContext, "last_exercise_time", exerciseDataJson.getLong("lastExerciseTime"));

            PrefUtils.putString(mContext, WorkoutUtils.getProgressKey(0, 0), exerciseDataJson.optString(WorkoutUtils.getProgressKey(0, 0), "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0"));
            PrefUtils.putString(mContext, WorkoutUtils.getProgressKey(0, 2), exerciseDataJson.optString(WorkoutUtils.getProgressKey(0, 2), "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0"));
            PrefUtils.putString(mContext, WorkoutUtils.getProgressKey(0, 4), exerciseDataJson.optString(WorkoutUtils.getProgressKey(0, 4), "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0"));

            if (exerciseDataJson.has("level1LastDay")) {
                PrefUtils.putInt(mContext, getLastDayKey(0, 0), exerciseDataJson.getInt("level1LastDay"));
            }
            if (exerciseDataJson.has("level2LastDay")) {
                PrefUtils.putInt(mContext, getLastDayKey(0, 2), exerciseDataJson.getInt("level2LastDay"));
            }
            if (exerciseDataJson.has("level3LastDay")) {
                PrefUtils.putInt(mContext, getLastDayKey(0, 4), exerciseDataJson.getInt("level3LastDay"));
            }
            if (exerciseDataJson.has("currentLevel")) {
                PrefUtils.putInt(mContext, "tag_level_pos", exerciseDataJson.getInt("currentLevel"));
            }
            PrefUtils.putInt(mContext, "total_workouts", exerciseDataJson.optInt("totalWorkouts", 0));
            PrefUtils.putLong(mContext, "total_times", exerciseDataJson.optLong("totalTimes", 0l));

            PrefUtils.putString(mContext, "exercise_progress", exerciseDataJson.getJSONArray("dayList").toString());
            final JSONArray detailJsonArray = exerciseDataJson.getJSONArray("detail");

            DataBaseUtils.clearWorkouts(mContext);
            DataBaseUtils.importFromJson(mContext, detailJsonArray);


            PrefUtils.putString(mContext, "data_weight", userDataJson.getJSONArray("weight").toString());
            PrefUtils.setWeightUnit(mContext, userDataJson.getInt("weightunit"));
            PrefUtils.setHeightUnit(mContext, userDataJson.getInt("heightunit"));
            // height is optional; when present it is narrowed from double to float.
            if (userDataJson.has("height"))
                AppPrefs.setLastInputHeight(mContext, (float) userDataJson.getDouble("height"));
            PrefUtils.putInt(mContext, "user_gender", userDataJson.getInt("gender"));
            PrefUtils.putLong(mContext, "user_birth_date", userDataJson.getLong("birthday"));
            PrefUtils.putLong(mContext, "last_update_user_status_time", userDataJson.getLong("updatetime"));

            double value = userDataJson.optDouble("targetWeight", 0);
            if (value > 0) {
                AppPrefs.setTargetWeight(mContext, (float) value);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 获取上次备份的时间
     */
    public static String getLastSyncText(Context mContext) {
        // 0 when no sync has been recorded, which formatSyncTime shows as the never-backed-up
        // string.
        long lastSyncTime = AppPrefs.getLong(mContext, "last_sync_time", 0l);
        return formatSyncTime(mContext, lastSyncTime);
    }

    /**
     * Picks a pattern by distance from now. The same day or the previous calendar day shows only
     * HH:mm, with a Today or Yesterday prefix. Earlier days in the same year show "HH:mm, MMM dd",
     * and other years add the year. Example: yesterday at 09:05 gives the yesterday string, a
     * space, then "09:05". A yesterday that falls in the previous year takes the year pattern but
     * still gets the Yesterday prefix.
     */
    public static String formatSyncTime(Context mContext, long time) {
        String lastSyncTxt = "";
        if (time == 0) {
            lastSyncTxt = mContext.getString(R.string.never_backup);
        } else {
            SimpleDateFormat sdf;
            if (isSameYear(time)) {
                sdf = new SimpleDateFormat("HH:mm, MMM dd", mContext.getResources().getConfiguration().locale);
                if (isSameDay(time) ||
                        getEpochDay(System.currentTimeMillis()) - getEpochDay(time) == 1) {
                    sdf = new SimpleDateFormat("HH:mm", mContext.getResources().getConfiguration().locale);
                }

            } else {
                sdf = new SimpleDateFormat("HH:mm, MMM dd, yyyy", mContext.getResources().getConfiguration().locale);
            }
            lastSyncTxt = sdf.format(new Date(time));
            if (isSameDay(time)) {
                lastSyncTxt = mContext.getString(R.string.today) + " " + lastSyncTxt;
            }
            if (getEpochDay(System.currentTimeMillis()) - getEpochDay(time) == 1) {
                lastSyncTxt = mContext.getString(R.string.yesterday) + " " + lastSyncTxt;
            }
        }
        return lastSyncTxt;
    }

    // 判断是否是今天
    private static boolean isSameDay(long time) {
        // Compares calendar dates by formatting both instants as yyyy-MM-dd in the default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String timeText = simpleDateFormat.format(new Date(time));
        String nowText = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        if (TextUtils.equals(timeText, nowText)) {
            return true;
        } else {
            return false;
        }
    }

    // 判断是否是今年
    private static boolean isSameYear(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        String timeText = simpleDateFormat.format(new Date(time));
        String nowText = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        if (TextUtils.equals(timeText, nowText)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shifts UTC millis by the default zone's offset at that instant before dividing by one day,
     * so the day number changes at local midnight. With a +8h offset, 20:00 UTC counts as 04:00 of
     * the next local day.
     */
    private static long getEpochDay(long systemMillis) {
        long localMillis = systemMillis + TimeZone.getDefault().getOffset(systemMillis);
        return localMillis / 86400000L;
    }

    /**
     * range must be positive, or Random.nextInt throws IllegalArgumentException; the result lies
     * in [0, range).
     */
    public static int randomInt(int range) {
        Random r = new Random();
        return r.nextInt(range);
    }

    public static void doNothing(){

    }

    /**
     * Passing true clears FLAG_FULLSCREEN and passing false sets it. The bitwise operations leave
     * the window's other flags unchanged.
     */
    public static void setFullscreen(Activity activity, boolean enable) {
        try {
            if (enable) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);

            } else {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sync restarts only when Play services report SUCCESS and has_drive_auth is set.
     */
    public static void restartSyncIfAuthorized(Context mContext) {
        boolean hasGmsInstalled = false;
        try {
            hasGmsInstalled = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        if (hasGmsInstalled && AppPrefs.getBoolean(mContext, "has_drive_auth", false)) {// 已经用GMS授权
            if (mContext instanceof FragmentActivity) {
                SyncConflictDialog.listen((FragmentActivity) mContext);
            }
            // The service is stopped before it is started, so a running instance is torn down and
            // a new start is issued.
            final Intent service = new Intent(mContext, SyncService.class);
            mContext.stopService(service);
            mContext.startService(service);
        }
    }

}
