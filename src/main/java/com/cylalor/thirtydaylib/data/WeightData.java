/*
 * Reads weight records stored under the "data_weight" pref as a JSON array of date/weight objects
 * and returns them as pairs sorted by date, oldest first. getLatestWeight depends on that order
 * and takes the last pair as the newest reading.
 */
package com.cylalor.thirtydaylib.data;

import android.content.Context;
import android.support.v4.util.Pair;

import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeightData {
    // get list
    public static List<Pair<Long,Double>> getDataWeights(Context context){
        List<Pair<Long,Double>> weights = new ArrayList<Pair<Long,Double>>();
        String weightJson = PrefUtils.getString(context, "data_weight", "[]");
        try {
            // A malformed record stops the loop, but the pairs read before it are still sorted and
            // returned.
            JSONArray ja = new JSONArray(weightJson);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jsonObject= ja.getJSONObject(i);
                long date = jsonObject.getLong("date");
                double weight = jsonObject.getDouble("weight");
                weights.add(new Pair<Long, Double>(date,weight));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Collections.sort is stable, so pairs with equal dates keep their stored order.
        Collections.sort(weights, new WeightComparator());
        return weights;
    }

    static class WeightComparator implements  Comparator{
        @Override
        public int compare(Object o, Object t1) {
            Pair<Long,Double> t = (Pair<Long,Double>) o;
            Pair<Long,Double> t2 = (Pair<Long,Double>) t1;
            return compareByDate(t,t2);
        }

        /**
         * 比较日期长短(从小到大)
         */
        public int compareByDate(Pair<Long,Double> t, Pair<Long,Double> t2) {
            // The greater-than test unboxes both dates, while the equality test calls longValue
            // because == on two Long objects compares references.
            if(t.first > t2.first)
                return 1;
            else if(t.first.longValue() == t2.first.longValue())
                return 0;
            else
                return -1;
        }
    }

    // get latest
    public static double getLatestWeight(Context context){
        List<Pair<Long,Double>> weights=getDataWeights(context);
        try{
            if (weights.size() > 0) {
                // For example, records dated 200 (70.0) and 100 (72.0) sort to 100 then 200, so
                // 70.0 is returned. With no records, the method returns 0.
                return weights.get(weights.size() - 1).second;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }

}
