/*
 * Records interstitial shows in AdPrefs. recordShowTime stores the instant of the latest show.
 * incrementShowCount keeps a JSON object holding today's date and a running count, and the count
 * restarts at 1 on a new day. The day boundary is local midnight, and the date is stored as
 * yyyy-MM-dd.
 */
package loseweight.forwomen.workout.fitness.splash.interstitial;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.obrobex.baseadlib.prefs.AdPrefs;

import org.json.JSONObject;

public class AdShowCounter {

    private static AdShowCounter instance;

    public static synchronized AdShowCounter getInstance() {
        if (instance == null) {
            instance = new AdShowCounter();
        }
        return instance;
    }

    private int lastDay = -1;
    private int dailyLimit = -1;
    private int showLimit = -1;

    public void recordShowTime(Context context) {
        AdPrefs.getPrefs(context).edit()
                .putLong("last_interstitial_ad_show_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Example: stored {"time":"<today>","count":2} becomes count 3. An entry from an earlier day,
     * or no entry, becomes count 1 for today. A parsing error is caught, and whatever jsonObject
     * holds at that point is still saved.
     */
    public void incrementShowCount(Context context) {
        JSONObject jsonObject = new JSONObject();
        SharedPreferences preferences = AdPrefs.getPrefs(context);
        String data = preferences.getString("interstitialad_show_count", "");
        try {
            if (!data.equals("")) {
                JSONObject dataObject = new JSONObject(data);
                if (dataObject.getString("time").equals(formatDate(todayStartMillis()))) {
                    jsonObject.put("time", dataObject.getString("time"));
                    jsonObject.put("count", dataObject.getInt("count") + 1);
                } else {
                    jsonObject.put("time", formatDate(todayStartMillis()));
                    jsonObject.put("count", 1);
                }
            } else {
                jsonObject.put("time", formatDate(todayStartMillis()));
                jsonObject.put("count", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdPrefs.getPrefs(context).edit()
                .putString("interstitialad_show_count", jsonObject.toString())
                .apply();
    }

    /**
     * Calendar.getInstance uses the device's default time zone. Setting hour, minute and second to
     * 0 and then milliseconds to 0 gives the exact local midnight.
     */
    private long todayStartMillis() {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(System.currentTimeMillis());
        startCalendar.set(startCalendar.get(Calendar.YEAR),
                startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        return startCalendar.getTimeInMillis();
    }

    private String formatDate(long time) {
        // Locale.ENGLISH keeps the digits ASCII, so the stored date compares equal whatever the
        // device language.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        date.setTime(time);
        return df.format(date);
    }
}
