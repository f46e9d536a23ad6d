package com.cylalor.thirtydaylib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.WorkoutRecord;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.activity.ExerciseResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LWDoActionActivityTest {

    @Test
    public void twoExercisesRunThroughTheRestToTheResultScreen() throws Exception {
        ArrayList<ActionItem> list = new ArrayList<>();
        for (int id : new int[]{2, 3}) {
            ActionItem item = new ActionItem();
            item.actionId = id;
            item.time = 1;
            list.add(item);
        }
        LWDoActionActivity activity = Robolectric.buildActivity(LWDoActionActivity.class,
                new Intent().putExtra(LWDoActionActivity.EXTRA_LIST, list)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        runUntil(activity, R.id.tv_skip).performClick();
        runUntil(activity, R.id.btn_skip).performClick();
        for (long end = System.currentTimeMillis() + 20000; shadow.peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent result = shadow.getNextStartedActivity();
        assertEquals(ExerciseResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(8000, result.getLongExtra(LWDoActionActivity.TAG_TOTAL_EXERCISE_TIME, 0));
        assertTrue(activity.isFinishing());
        WorkoutRecord record = DataBaseUtils.getLatestWorkout(activity);
        assertEquals(2, record.getCurrentExercise());
        assertEquals(2, record.getTotalExercise());
        assertTrue(record.getDuration() >= 8000);
    }

    /** Runs the main looper (and the fragments' timers in real time) until the view shows up. */
    private static android.view.View runUntil(LWDoActionActivity activity, int id) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View view = activity.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("view never shown");
    }
}
