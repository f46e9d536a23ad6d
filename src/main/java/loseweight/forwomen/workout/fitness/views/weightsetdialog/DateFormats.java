/*
 * Holds shared English-locale SimpleDateFormat patterns for times, dates, months and date-times;
 * today formats the current moment as yyyy-MM-dd and leaves that moment in the static now field.
 */
package loseweight.forwomen.workout.fitness.views.weightsetdialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",Locale.ENGLISH);
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
    static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM",Locale.ENGLISH);
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH);
    static Date now;

    public static String today() {
        now = new Date();
        return dateFormat.format(now);
    }
}
