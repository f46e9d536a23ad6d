/*
 * Stores weight entries as one JSON array string under the data_weight preference; each object
 * holds a date, a weight and an optional height. The readers parse that string on every call and
 * return records sorted by date. The two savers rewrite the whole string after appending an entry
 * or replacing the one whose date matches exactly. A parse or type error is printed and ends the
 * loop, so readers return whatever was collected before the bad entry and savers return false
 * without writing. getLatestWeight builds on getAllWeights, and getWeightOnDate falls back to the
 * last input weight kept by AppPrefs.
 */
package loseweight.forwomen.workout.fitness.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import loseweight.forwomen.workout.fitness.model.WeightRecord;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeightStorage {

    /**
     * Both bounds are inclusive and compared with the stored date as a plain long; for example, a
     * range from 100 to 200 keeps the dates 100 and 200.
     */
    public static List<WeightRecord> getWeightsBetween(Context c, long fromDate, long toDate) {
        List<WeightRecord> list = new ArrayList<>();
        String s = AppPrefs.getString(c, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                long date = obj.getLong("date");
                double weight = obj.getDouble("weight");
                double height = 0d;
                if (obj.has("height")) {
                    height = obj.getDouble("height");
                }
                if (date >= fromDate && date <= toDate) {
                    list.add(new WeightRecord(height, weight, date));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sorting happens after the catch, so entries read before a bad one are still returned in
        // date order.
        Collections.sort(list, new DateComparator());
        return list;
    }

    public static List<WeightRecord> getAllWeights(Context c) {
        List<WeightRecord> list = new ArrayList<>();
        String s = AppPrefs.getString(c, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                long date = obj.getLong("date");
                double weight = obj.getDouble("weight");
                double height = 0d;
                if (obj.has("height")) {
                    height = obj.getDouble("height");
                }
                list.add(new WeightRecord(height, weight, date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(list, new DateComparator());
        return list;
    }

    /**
     * Updates or appends one entry, taking its height from existing data rather than from the
     * caller.
     */
    public static boolean saveWeight(Context c, long date, double weight) {
        String s = AppPrefs.getString(c, "data_weight", "[]");
        List<WeightRecord> weightRecordList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(s);
            int index = -1;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                long cacheDate = obj.getLong("date");
                double cacheWeight = obj.getDouble("weight");
                double cacheHeight = 0f;
                if (obj.has("height")) {
                    cacheHeight = obj.getDouble("height");
                }
                // If several entries share the date, the last one found is the one replaced; the
                // others stay.
                if (cacheDate == date) {
                    index = i;
                }
                weightRecordList.add(new WeightRecord(cacheHeight, cacheWeight, cacheDate));
            }
            double height = 0d;
            if (weightRecordList.size() > 0) {
                // Height comes from the last entry in stored order, not from the latest date, and
                // is 0 when nothing is stored; for example, stored [{date 5, height 160}, {date 3,
                // height 170}] gives 170.
                height = weightRecordList.get(weightRecordList.size() - 1).height;
            }
            if (index == -1){
                // New dates are appended as they come, so stored order is insertion order and
                // readers must sort.
                array.put(new JSONObject().put("date", date).put("weight", weight).put("height", height));
            }else {
                // The replaced entry moves to the end and takes the height computed above:
                // updating 2 in stored dates [1, 2, 3] gives [1, 3, 2], so only the readers' date
                // order is stable.
                weightRecordList.remove(index);
                weightRecordList.add(new WeightRecord(height, weight, date));
                array = new JSONArray();
                for (WeightRecord weightRecord:weightRecordList){
                    array.put(new JSONObject().put("date", weightRecord.date).put("weight", weightRecord.weight).put("height", weightRecord.height));
                }
            }
            AppPrefs.putString(c, "data_weight", array.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same flow as saveWeight, but the caller's height is stored on the new or replaced entry, and
     * the other entries keep their own heights.
     */
    public static boolean saveWeightWithHeight(Context c, long date, double weight, double height) {
        String s = AppPrefs.getString(c, "data_weight", "[]");
        List<WeightRecord> weightRecordList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(s);
            int index = -1;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                long cacheDate = obj.getLong("date");
                double cacheWeight = obj.getDouble("weight");
                double cacheHeight = 0f;
                if (obj.has("height")) {
                    cacheHeight = obj.getDouble("height");
                }
                if (cacheDate == date) {
                    index = i;
                }
                weightRecordList.add(new WeightRecord(cacheHeight, cacheWeight, cacheDate));
            }
            if (index == -1){
                array.put(new JSONObject().put("date", date).put("weight", weight).put("height", height));
            }else {
                weightRecordList.remove(index);
                weightRecordList.add(new WeightRecord(height, weight, date));
                array = new JSONArray();
                for (WeightRecord weightRecord:weightRecordList){
                    array.put(new JSONObject().put("date", weightRecord.date).put("weight", weightRecord.weight).put("height", weightRecord.height));
                }
            }
            // On replace, the array was rebuilt, so fields other than date, weight and height are
            // dropped from every entry.
            AppPrefs.putString(c, "data_weight", array.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns the weight of the entry with the greatest date, or 0 when nothing is stored or
     * parsing failed before any entry was read.
     */
    public static double getLatestWeight(Context c) {
        double weight = 0d;
        List<WeightRecord> list = getAllWeights(c);
        try {
            if (list.size() > 0) {
                weight = list.get(list.size() - 1).weight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weight;
    }

    /**
     * Returns the weight of the first stored entry with exactly this date, reading the raw array
     * without sorting; with no match or a parse error it returns AppPrefs.getLastInputWeight
     * instead.
     */
    public static double getWeightOnDate(Context c, long date) {
        String s = AppPrefs.getString(c, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                long itemDate = obj.getLong("date");
                double weight = obj.getDouble("weight");
                if (date == itemDate) {
                    return weight;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return AppPrefs.getLastInputWeight(c);
    }

    /**
     * Elements are cast from Object to WeightRecord, so any other element type fails with
     * ClassCastException.
     */
    static class DateComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByDate((WeightRecord) o1, (WeightRecord) o2);
        }

        public int compareByDate(WeightRecord left, WeightRecord right) {
            // Long.compare avoids the overflow that subtracting two long dates and narrowing the
            // result to int could cause.
            return Long.compare(left.date, right.date);
        }
    }
}
