/*
 * Estimates calories from elapsed time, weight, birth date and a tempo value, with gender read
 * from preferences. calculateCaloriesForUser loads the latest weight from WeightData and the birth
 * date from preferences, then calls calculateCalories. hasUserProfile reports whether both values
 * are stored.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

import com.cylalor.thirtydaylib.data.WeightData;

import java.math.BigDecimal;
import java.util.Calendar;

public class CalorieCalculator {
    public static int baseFactor = 13;

    // 按性别估算卡路里，再按实际时长与节奏的比例折算
    public static double calculateCalories(Context context, double seconds, double weight, long birthDate, int tempo) {
        // Gender defaults to 2, and any value other than 1 takes the else branch. Example with
        // gender 1, tempo 160, 300 s, age 30, weight 70: bpm is 10 and progress 0.5. The base
        // 2080*8/60*1.15 ≈ 318.93, less 9 and 14, gives 295.93. Halved that is 147.97, which
        // rounds to 148.0.
        int gender = PrefUtils.getInt(context, "user_gender", 2);
        double calories = 0;
        int age = getAgeYears(birthDate);
        // An age of 0 or less, as with an unset birth date or a birth in the current year, leaves
        // calories at 0.
        if (age > 0) {
            double minutes = seconds / 60;
            double bpm = tempo / 16.0;
            float progress = 1;
            // Progress scales the result only while the minutes stay below tempo/16; after that
            // the full amount is used.
            if (bpm != 0 && minutes < bpm) {
                progress = (float) minutes / (float) bpm;
            }
            if (gender == 1) {
                // baseFactor * tempo * 8 is computed in int before the division by 60.0 turns it
                // into a double.
                calories = baseFactor * tempo * 8 / 60.0 * 1.15 - age * 0.3 - 0.2 * weight;
            } else {
                calories = baseFactor * tempo * 8 / 60.0 * 1.15 * 186.0 / 200.0 - age * 0.3 - 0.2 * weight;
            }
            calories = calories * (double) progress;
        }

        // 保留一位小数
        BigDecimal decimal = new BigDecimal(calories);
        // Rounds half-even to one decimal. A negative result, which occurs when the age and weight
        // terms exceed the base, is clamped to 0.
        double rounded = decimal.setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue();
        if (rounded < 0) {
            rounded = 0;
        }
        return rounded;
    }

    public static double calculateCaloriesForUser(Context context, long millis, int tempo) {
        double seconds = millis / 1000.0;
        double weight = WeightData.getLatestWeight(context);
        long date = PrefUtils.getLong(context, "user_birth_date", 0L);
        return calculateCalories(context, seconds, weight, date, tempo);
    }

    /**
     * Compares calendar years only, so a birth on 31 December of last year gives 1 on 1 January.
     */
    private static int getAgeYears(long date) {
        int age = 0;
        if (date != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            long birth = calendar.get(Calendar.YEAR);
            calendar.setTimeInMillis(System.currentTimeMillis());
            long now = calendar.get(Calendar.YEAR);
            age = (int) (now - birth);
        }
        return age;
    }

    public static boolean hasUserProfile(Context context) {
        double weight = WeightData.getLatestWeight(context);
        long birth = PrefUtils.getLong(context, "user_birth_date", 0L);
        if (birth > 0 && weight > 0) {
            return true;
        }
        return false;
    }
}
