/*
 * Converts values between the stored units and the display units and formats the results. Any unit
 * code other than the one a method tests for passes the value through unchanged, so callers must
 * give the same code to both methods of a pair.
 */
package loseweight.forwomen.workout.fitness.resultpage.utils;

import android.support.v4.util.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;

import loseweight.forwomen.workout.fitness.views.weightsetdialog.WeightUnits;

/**
 * Unit codes: weight 0 = lb (the stored unit), 1 = kg; height 0 = cm (the stored unit), 3 = in.
 */
public class UnitConverter {

    public static double toWeightUnit(double lb, int weightUnit) {
        return weightUnit == 1 ? WeightUnits.lbToKg(lb) : lb;
    }

    public static double fromWeightUnit(double value, int weightUnit) {
        return weightUnit == 1 ? WeightUnits.kgToLb(value) : value;
    }

    public static double toHeightUnit(double cm, int heightUnit) {
        // This uses 2.54 cm per inch: 170 cm gives about 66.93 in.
        return heightUnit == 3 ? cm / 2.54 : cm;
    }

    public static double fromHeightUnit(double value, int heightUnit) {
        return heightUnit == 3 ? value * 2.54 : value;
    }

    /**
     * Rounds half up to the given decimals and drops trailing zeros: (2, 143.304) gives "143.3".
     */
    public static String format(int decimals, double value) {
        // toPlainString keeps whole numbers readable after stripTrailingZeros: 100.0 at one
        // decimal strips to 1E+2 and prints as "100".
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Whole feet and the inches left over, to one decimal: 66.5 gives (5, 6.5).
     */
    public static Pair<Integer, Double> toFeetAndInches(double inches) {
        // Rounding the total first keeps 66.96 from splitting into 5 ft 6.96; it becomes 67.0,
        // which gives 5 ft 7.0.
        double total = Math.round(inches * 10) / 10.0;
        int feet = (int) (total / 12);
        // The second rounding removes binary noise left by the subtraction, such as 6.8999999 in
        // place of 6.9.
        return new Pair<>(feet, Math.round((total - feet * 12) * 10) / 10.0);
    }
}
