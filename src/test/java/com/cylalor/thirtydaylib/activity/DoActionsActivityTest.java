/*
 * Drives DoActionsActivity through a two-item workout under Robolectric, alternating the rest and
 * finish buttons. It then checks that the result screen is launched, the saved workout record and
 * the stored plan progress.
 */
package com.cylalor.thirtydaylib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.activity.ExerciseResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoActionsActivityTest {

    @Test
    public void twoExercisesRunOnOneScreenToTheResult() throws Exception {
        ArrayList<ActionItem> list = new ArrayList<>();
        // Two items, ids 2 and 3, of 5 each; their time sum of 10 is what extraOneInt must hold at
        // the end.
        for (int id = 2; id <= 3; id++) {
            ActionItem item = new ActionItem();
            item.actionId = id;
            item.time = 5;
            list.add(item);
        }
        DoActionsActivity activity = Robolectric.buildActivity(DoActionsActivity.class,
                new Intent().putExtra(DoActionsActivity.EXTRA_LIST, list)).setup().get();
        View rest = activity.findViewById(R.id.fab_rest);
        View finish = activity.findViewById(R.id.fab_finish);
        for (int step = 0; step < 2; step++) {
            // Each round starts with the rest button; after idling, the action layout must be
            // visible with the step counter.
            rest.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_action).getVisibility());
            // step + 1 is added as numbers before the string join, so round 0 expects "1/2".
            assertEquals(step + 1 + "/2", ((TextView) activity.findViewById(R.id.tv_step_num)).getText().toString());
            // Real sleeping, not looper idling, lets wall-clock time pass; two rounds of 1100 ms
            // give the 2200 ms lower bound on the duration checked below.
            Thread.sleep(1100);
            finish.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(ExerciseResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        WorkoutRecord record = DataBaseUtils.getLatestWorkout(activity);
        // Both exercises must be counted as done.
        assertEquals(2, record.getCurrentExercise());
        assertEquals(10, record.getExtraOneInt());
        assertTrue(record.getDuration() >= 2200);
        // 100 under the key "0-0" means the whole workout was recorded as finished.
        assertEquals(100, WorkoutUtils.loadProgress(activity).get("0-0").progress);
    }
}
