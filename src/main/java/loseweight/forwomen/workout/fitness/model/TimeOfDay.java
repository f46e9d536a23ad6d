/*
 * Hour and minute of a day with a selected flag, turned into display text either in 24-hour form
 * or in 12-hour form with an AM/PM suffix.
 */
package loseweight.forwomen.workout.fitness.model;

import java.util.Locale;

public class TimeOfDay {
    public int hour;
    public int minute;
    public boolean selected = false;

    public TimeOfDay() {
    }

    public TimeOfDay(int hour, int min) {
        this.hour = hour;
        this.minute = min;
    }

    public TimeOfDay(int hour, int min, boolean selected) {
        this.hour = hour;
        this.minute = min;
        this.selected = selected;
    }

    /**
     * In 24-hour form the hour is not padded and the minute is padded to two digits, so 7 and 5
     * give "7:05". Otherwise formatTime builds the 12-hour text.
     */
    public String format(boolean use24h) {
        if (use24h) {
            // Locale.ENGLISH keeps the padded minute in ASCII digits whatever the device locale
            // is.
            return hour + ":" + String.format(Locale.ENGLISH, "%02d", minute);
        }
        return formatTime(hour, minute);
    }

    /**
     * 12-hour form: 12 stays "12 ... PM", 13 becomes "1 ... PM", 0 stays "0 ... AM". The selected field
     * is not read here.
     */
    private static String formatTime(int hour, int minute) {
        boolean pm = false;
        if (hour >= 12) {
            pm = true;
            if (hour != 12) {
                hour = hour - 12;
            }
        }
        return hour + ":" + String.format(Locale.ENGLISH, "%02d", minute)
                + (pm ? " PM" : " AM");
    }
}
