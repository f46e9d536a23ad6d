/*
 * Represents one workout session, with its timing, category, level, day, exercise progress and
 * three free-text extra fields. It converts to and from a JSONObject that uses fixed short keys.
 * It estimates calories by combining its duration with the latest stored weight, a stored birth
 * date and a scene number parsed from the first extra field. The two constructors differ in
 * whether ids are supplied: records built without them keep recordId -1 and userId 0.
 */
package com.cylalor.thirtydaylib.model;

import android.content.Context;
import android.text.TextUtils;

import com.cylalor.thirtydaylib.data.WeightData;
import com.cylalor.thirtydaylib.util.CalorieCalculator;
import com.cylalor.thirtydaylib.util.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutRecord {

    /**
     * Stays -1 unless it is set by the id constructor, setRecordId or fromJson.
     */
    private int     recordId = -1; // Data Id
    private int     userId;       // User Id
    private long    date;         // Workout completion date
    private long    duration;     // Workout time length
    private long    endTime;      // Workout completion time
    private long    startTime;    // Workout start time
    private int     category;     // Workout category
    private int     level;        // Level
    private int     day;          // Workout day

    private int     currentExercise; // The progress of this workout
    private int     totalExercise;   // The total number of exercises of this workout

    private String  extraOne;     // Extra data
    private String  extraTwo;
    private String  extraThree;

    public WorkoutRecord() {
    }

    public WorkoutRecord(long date, long endTime, long during, int category, int level, int day, int currentExercise, int totalExercise, String extraOne) {
        setDate(date);
        setDuration(during);
        this.endTime = endTime;
        this.category = category;
        this.level = level;
        this.day = day;
        this.currentExercise = currentExercise;
        this.totalExercise = totalExercise;
        // String concatenation turns a null argument into the text "null"; the other constructor
        // stores extraOne exactly as given.
        this.extraOne = ""+extraOne;
    }

    public WorkoutRecord(int id, int uid, long date, long endTime, long during, int category, int level, int day, int currentExercise, int totalExercise, String extraOne) {
        this.recordId = id;
        this.userId = uid;
        this.endTime = endTime;
        setDate(date);
        setDuration(during);
        this.category = category;
        this.level = level;
        this.day = day;
        this.currentExercise = currentExercise;
        this.totalExercise = totalExercise;
        this.extraOne = extraOne;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getCategory() {
        return category;
    }

    public int getLevel() {
        return level;
    }

    public int getDay() {
        return day;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public void setExtraOne(String extraOne) {
        this.extraOne = extraOne;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public void setExtraTwo(String extraTwo) {
        this.extraTwo = extraTwo;
    }

    public String getExtraThree() {
        return extraThree;
    }

    public void setExtraThree(String extraThree) {
        this.extraThree = extraThree;
    }

    /**
     * Returns the end time minus the duration.
     */
    public long getElapsed() {
        // For example, an endTime of 60000 and a duration of 45000 give 15000.
        return endTime - duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getCurrentExercise() {
        return currentExercise;
    }

    public int getTotalExercise() {
        return totalExercise;
    }

    public int getExtraOneInt() {
        // Parses extraOne only when it is non-empty and all digits, so null, "" or "-3" give 0,
        // while "12" gives 12.
        return !TextUtils.isEmpty(extraOne) && TextUtils.isDigitsOnly(extraOne) ? Integer.parseInt(extraOne) : 0;
    }

    public double getCalories(Context context) {
        double kg = WeightData.getLatestWeight(context);
        // The birth date is read from a preference and defaults to 0 when it was never stored.
        long birthday = PrefUtils.getLong(context, "user_birth_date", 0L);
        int scene = getExtraOneInt();
        // Duration is divided by 1000 with integer division before the calculator sees it, so
        // 90500 becomes 90.
        return CalorieCalculator.calculateCalories(context, duration/1000, kg, birthday, scene);
    }

    @Override
    public String toString() {
        // Leaves out recordId, userId and the three extra fields.
        return "TdWorkout{" +
                "date=" + date +
                ", during=" + duration +
                ", category=" + category +
                ", level=" + level +
                ", day=" + day +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", currentExercise=" + currentExercise +
                ", totalExercise=" + totalExercise +
                "}";
    }

    /**
     * Stores endTime, currentExercise and totalExercise under temp4, temp5 and temp6, and the
     * extras under temp1 to temp3 with null written as an empty string; fromJson reads the same
     * keys. startTime is not written.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", this.recordId);
            json.put("uid", this.userId);
            json.put("date", this.date);
            json.put("during", this.duration);
            json.put("category", this.category);
            json.put("level", this.level);
            json.put("day", this.day);
            json.put("temp4", this.endTime);
            json.put("temp5", this.currentExercise);
            json.put("temp6", this.totalExercise);
            json.put("temp1",this.extraOne==null?"":this.extraOne);
            json.put("temp2",this.extraTwo==null?"":this.extraTwo);
            json.put("temp3",this.extraThree==null?"":this.extraThree);

        } catch (JSONException e) {
            // If a put fails, the exception is printed and the object is returned holding only the
            // keys stored before the failure.
            e.printStackTrace();
        }
        return json;
    }

    public void fromJson(JSONObject json) {
        try {
            // A null json leaves every field unchanged.
            if (json != null) {
                // The ten numeric keys are required: a missing or non-numeric one throws, and
                // after the catch below, fields assigned before it keep their new values and the
                // rest keep their old ones.
                this.recordId = json.getInt("_id");
                this.userId = json.getInt("uid");
                this.date = json.getLong("date");
                this.duration = json.getLong("during");
                this.category = json.getInt("category");
                this.level = json.getInt("level");
                this.day = json.getInt("day");
                this.endTime = json.getLong("temp4");
                this.currentExercise = json.getInt("temp5");
                this.totalExercise = json.getInt("temp6");
                // The three extra keys are optional and default to an empty string when absent.
                if(json.has("temp1"))
                    this.extraOne = json.getString("temp1");
                else
                    this.extraOne="";
                if(json.has("temp2"))
                    this.extraTwo = json.getString("temp2");
                else
                    this.extraTwo="";
                if(json.has("temp3"))
                    this.extraThree = json.getString("temp3");
                else
                    this.extraThree ="";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
