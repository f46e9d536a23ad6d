/*
 * Converts pounds to kilograms with the exact 0.45359237 factor, and back by its reciprocal.
 */
package loseweight.forwomen.workout.fitness.views.weightsetdialog;

public class WeightUnits {
    public static double lbToKg(double lbs) {
        double kgram = 0.45359237;
        return kgram * lbs;
    }

    public static double kgToLb(double kgs) {
        return 2.2046226218487757 * kgs;
    }
}
