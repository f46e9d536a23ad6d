package loseweight.forwomen.workout.fitness.views.weightsetdialog;

import java.math.BigDecimal;

public class WeightFormatter {

    public static String formatDecimal(String value) {
        return formatDecimal(value, true);
    }

    public static String formatDecimal(String value, boolean stripTrailingZeros) {
        String adjustVal = value.trim();
        String formatVal = "";

        if (adjustVal.length() != 0) {
            try {
                BigDecimal b = new BigDecimal(adjustVal);
                // Rounds half up to two places. "70.125" becomes 70.13, and "100"
                // becomes 100.00, which toPlainString then prints as "100" rather than "1E+2".
                b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
                if (stripTrailingZeros)
                    formatVal = b.stripTrailingZeros().toPlainString();
                else
                    formatVal = b.toPlainString();
            } catch (Exception localException) {
                // Unparsable input yields an empty string
            }
        }

        return formatVal;
    }
}
