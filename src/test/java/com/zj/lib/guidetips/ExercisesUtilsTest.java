/*
 * Checks that every exercise id parsed from the first plan data file has an entry in the exercise
 * catalogue. The catalogue holds no extra entries, and each id's built action info has speed 1000.
 */
package com.zj.lib.guidetips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.model.ActionInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExercisesUtilsTest {

    @Test
    public void catalogueHoldsAnEntryForEveryPlanExercise() {
        ThirtyDayManager manager = ThirtyDayManager.getInstance(RuntimeEnvironment.getApplication());
        // Ids come from the first plan's data file; the map keys are the exercise ids.
        Map<Integer, Integer> planIds = manager.parseActionIds(manager.dataFiles[0][0]);
        Map<Integer, ExerciseVo> exercises = ExercisesUtils.getInstance(RuntimeEnvironment.getApplication()).exercises;

        Map<Integer, ActionInfo> actionInfos = manager.buildExerciseMap();

        assertFalse(planIds.isEmpty());
        // Equal sizes together with the per-id lookups show the catalogue holds exactly the plan's
        // exercises.
        assertEquals(planIds.size(), exercises.size());
        for (int id : planIds.keySet()) {
            assertNotNull(exercises.get(id));
            // The action map built by the manager must give each plan exercise speed 1000.
            assertEquals(1000, actionInfos.get(id).speed);
        }
    }
}
