/*
 * Checks the workout store and the values derived from stored data. Records are saved through
 * DataBaseUtils and read back whole, as the latest one, or grouped into weeks. The calorie check
 * reads a birth date from preferences. The last test checks that image paths come from the bundled
 * list once the cached URI map is empty.
 */
package com.cylalor.thirtydaylib.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cylalor.thirtydaylib.model.WorkoutPeriod;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataBaseUtilsTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    // A Wednesday, 00:00 GMT
    private static final long WEDNESDAY = 1718150400000L;

    /**
     * Robolectric's application context; the store and preferences used by every test are reached
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedWorkoutsComeBackByEndTimeAndAnUpdateReplacesTheRow() {
        // The later day is saved first, so the ascending end-time order asserted below cannot come
        // from insertion order.
        DataBaseUtils.saveWorkout(context, new WorkoutRecord(WEDNESDAY + DAY, WEDNESDAY + DAY + 5000, 300000, 0, 0, 1, 4, 4, "44"));
        DataBaseUtils.saveWorkout(context, new WorkoutRecord(WEDNESDAY, WEDNESDAY + 5000, 120000, 0, 0, 0, 2, 4, "40"));

        // The Wednesday record comes first here, so the list runs from the earliest end time.
        List<WorkoutRecord> records = DataBaseUtils.getAllWorkouts(context, true);
        assertEquals(2, records.size());
        assertEquals(0, records.get(0).getDay());
        assertEquals(120000, records.get(0).getDuration());
        assertEquals(40, records.get(0).getExtraOneInt());

        // The Thursday record is the latest by end time. Saving it again after the edit must
        // replace its row, so the count stays at 2 and the new duration reads back.
        WorkoutRecord latest = DataBaseUtils.getLatestWorkout(context);
        latest.setDuration(310000);
        DataBaseUtils.saveWorkout(context, latest);
        assertEquals(2, DataBaseUtils.getAllWorkouts(context, false).size());
        assertEquals(310000, DataBaseUtils.getLatestWorkout(context).getDuration());
    }

    @Test
    public void weeklyRecordsTotalTheirWeekAndStartANewOneOnSunday() {
        // WEDNESDAY + 4 * DAY is the following Sunday, so the third record starts a new week. The
        // newest week is listed first: one record. The older week holds 60000 + 90000 = 150000.
        DataBaseUtils.saveWorkout(context, new WorkoutRecord(WEDNESDAY, WEDNESDAY + 1000, 60000, 0, 0, 0, 4, 4, "40"));
        DataBaseUtils.saveWorkout(context, new WorkoutRecord(WEDNESDAY + DAY, WEDNESDAY + DAY + 1000, 90000, 0, 0, 1, 4, 4, "40"));
        DataBaseUtils.saveWorkout(context, new WorkoutRecord(WEDNESDAY + 4 * DAY, WEDNESDAY + 4 * DAY + 1000, 30000, 0, 0, 2, 4, 4, "40"));

        List<WorkoutPeriod> weeks = DataBaseUtils.getWeeklyRecords(context);
        assertEquals(2, weeks.size());
        assertEquals(1, weeks.get(0).getRecordCount());
        assertEquals(2, weeks.get(1).getRecordCount());
        assertEquals(150000, weeks.get(1).getTotalDuration());
    }

    @Test
    public void aWeekKeepsItsSundayMorningWorkoutBeforeALaterDayAtTen() {
        // Three days before the Wednesday is its Sunday. An 08:00 workout that day and a 10:00 one
        // on Wednesday must fall in the same week.
        long sunday = WEDNESDAY - 3 * DAY;
        DataBaseUtils.saveWorkout(context, new WorkoutRecord(sunday + 8 * HOUR, sunday + 8 * HOUR + 1000, 60000, 0, 0, 0, 4, 4, "40"));
        DataBaseUtils.saveWorkout(context, new WorkoutRecord(WEDNESDAY + 10 * HOUR, WEDNESDAY + 10 * HOUR + 1000, 90000, 0, 0, 1, 4, 4, "40"));

        assertEquals(1, DataBaseUtils.getWeeklyRecords(context).size());
    }

    @Test
    public void aMinuteOfAWorkoutWithTempoTwentyBurnsFourFifthsOfItsCalories() {
        // A birth date 30 years back feeds the age term of the calorie formula below.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        PrefUtils.putLong(context, "user_birth_date", birth.getTimeInMillis());
        // (13 x 20 x 8 / 60 x 1.15 x 0.93 - 30 x 0.3) kcal = 28.08, times 1 of the 20 / 16 = 1.25 minutes
        assertEquals(22.5, new WorkoutRecord(WEDNESDAY, WEDNESDAY + 60000, 60000, 0, 0, 0, 2, 2, "20").getCalories(context), 0);
    }

    @Test
    public void imageUrisComeFromTheBundledListOnFirstUse() {
        // Emptying the cached map makes the loader fall back to the bundled list.
        Settings.getInstance().actionImageUris.clear();
        assertEquals("td_action/frame.png", ImageUriLoader.getUriBundle(context, 1).getItem(0).getImagePath());
    }
}
