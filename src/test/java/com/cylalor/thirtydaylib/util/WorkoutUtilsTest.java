/*
 * Checks that workout progress is stored per level and day key, that later saves for the same key
 * overwrite earlier ones, and that finishing a day records the day position set in preferences.
 */
package com.cylalor.thirtydaylib.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkoutUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dayProgressIsKeptPerDayAndTheFinishedDayIsRemembered() {
        // Keys are "level-day", so the third call replaces the 50 saved for "0-2", while "0-3"
        // keeps 25.
        WorkoutUtils.saveDayProgress(context, 0, 2, 50);
        WorkoutUtils.saveDayProgress(context, 0, 3, 25);
        WorkoutUtils.saveDayProgress(context, 0, 2, 100);
        // markDayFinished reads this stored day position, and getCurrentIndex then reports 2.
        PrefUtils.putInt(context, "tag_day_pos", 2);
        WorkoutUtils.markDayFinished(context);

        assertEquals(100, WorkoutUtils.loadProgress(context).get("0-2").progress);
        assertEquals(25, WorkoutUtils.loadProgress(context).get("0-3").progress);
        assertEquals(4, WorkoutUtils.getOverallProgress(context));
        assertEquals(2, WorkoutUtils.getCurrentIndex(context));
    }
}
