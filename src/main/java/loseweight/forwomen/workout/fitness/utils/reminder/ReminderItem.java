/*
 * Holds one reminder's time, on/off state and seven repeat flags, and converts it to and from the
 * JSON object stored in the "reminders" array. fromJson reads the same keys that toJson writes.
 */
package loseweight.forwomen.workout.fitness.utils.reminder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 保存了提醒的一些信息，包括星期，时间，是否开启.
 */
public class ReminderItem {
    /**
     * -1 marks a time that was never given. ReminderManager.addReminder keeps it when the time
     * string cannot be parsed.
     */
    public int hour = -1;
    public int minute = -1;
    /**
     * 闹钟是激活状态.
     */
    public boolean selected;
    /**
     * 根据Calendar的SUNDAY -> SATURDAY这七个静态常量来取的.
     */
    public boolean[] repeatDays;

    public ReminderItem() {
        repeatDays = new boolean[7];
    }

    public ReminderItem(JSONObject obj) {
        repeatDays = new boolean[7];
        fromJson(obj);
    }

    public void fromJson(JSONObject obj) {
        try {
            if (obj != null) {
                // optInt and optBoolean give 0 and false for missing keys, so a stored object
                // without "hour" loads as hour 0, not -1.
                hour = obj.optInt("hour");
                minute = obj.optInt("minute");
                selected = obj.optBoolean("isSelected");
                JSONArray repeats = obj.optJSONArray("repeat");
                if (repeats != null) {
                    // Each stored entry i goes straight to repeatDays[i], so the array is expected
                    // to hold at most seven entries. A shorter array leaves the remaining days
                    // false.
                    for (int i = 0; i < repeats.length(); ++i) {
                        repeatDays[i] = repeats.getBoolean(i);
                    }
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("hour", hour);
            obj.put("minute", minute);
            obj.put("isSelected", selected);
            JSONArray repeats = new JSONArray();
            for (boolean bool : repeatDays) {
                repeats.put(bool);
            }
            obj.put("repeat", repeats);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return obj;
    }
}
