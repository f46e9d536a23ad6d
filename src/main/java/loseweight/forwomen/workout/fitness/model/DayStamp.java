/*
 * Holds one calendar day taken from a millisecond time read in UTC, with its day, month, year and
 * a day count from DayCounter, plus an active flag and a list of workout records that callers
 * fill.
 */
package loseweight.forwomen.workout.fitness.model;

import com.cylalor.thirtydaylib.model.WorkoutRecord;
import loseweight.forwomen.workout.fitness.utils.DayCounter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DayStamp {
    public int day = 0;
    /**
     * Comes from Calendar.MONTH, so it is 0-based.
     */
    public int month = 0;
    public int year = 0;
    public int epochDay = 0;
    public boolean active;
    public ArrayList<WorkoutRecord> exercises;

    public DayStamp() {
    }

    public DayStamp(long time) {
        Calendar c = Calendar.getInstance();
        // The time is read in GMT+00:00 and cut back to midnight, so epochDay is counted from that
        // midnight. A time of 23:30 UTC stays on that UTC date whatever the device's own zone is.
        c.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        day = c.get(Calendar.DAY_OF_MONTH);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        epochDay = DayCounter.toDayCount(c.getTimeInMillis());
    }
}
