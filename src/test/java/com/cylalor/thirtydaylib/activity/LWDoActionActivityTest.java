/*
 * Runs LWDoActionActivity through whole workouts in Robolectric with real time passing. start
 * builds the activity from id/time pairs, waitFor idles the main looper until a condition holds,
 * and drawn reads the countdown circle by drawing it onto a recording Canvas. The tests cover the
 * countdown, timed and rep exercises ending by themselves, pause and quit with saved progress, and
 * the shown fragment's timer stopping on exit. Views are looked up again in each wait, because
 * they appear only as the screens change.
 */
package com.cylalor.thirtydaylib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;
import com.zj.lib.guidetips.ExercisesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.activity.ExerciseResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LWDoActionActivityTest {

    @Test
    public void theCountdownFillsItsCircleAndATimedAndARepExerciseEndOnTheirOwnWithTheirTimes() throws Exception {
        // Exercise 4 gets the unit "s", so its 2 is shown as seconds; this change stays in the
        // shared catalogue.
        ExercisesUtils.getInstance(RuntimeEnvironment.getApplication()).exercises.get(4).unit = "s";
        // Exercise 4 for 2, then exercise 3 for 1.
        final LWDoActionActivity activity = start(4, 2, 3, 1);
        waitFor(() -> activity.findViewById(R.id.tv_skip) != null);
        // 2 of the 10 seconds gone: 8 in the middle, a fifth of the circle drawn
        final ViewGroup countdown = activity.findViewById(R.id.ly_countdown);
        // The test polls because the timer runs in real time; drawn rounds the sweep, so a value
        // such as 71.6 still matches 72.
        waitFor(() -> Arrays.equals(new int[]{8, 72}, drawn(countdown.getChildAt(countdown.getChildCount() - 1))));
        waitFor(() -> shows(activity, R.id.iv_next_action_ready)); // the catalogue's placeholder frame
        // tv_skip ends the countdown early.
        activity.findViewById(R.id.tv_skip).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_action_total) != null);
        waitFor(() -> shows(activity, R.id.iv_action_imgs));
        // "/2s" is the timed exercise's target together with its unit.
        assertEquals("/2s", ((TextView) activity.findViewById(R.id.tv_action_total)).getText().toString());
        waitFor(() -> activity.findViewById(R.id.btn_skip) != null);
        // The timed exercise ends by itself; btn_skip, which appears next, is pressed to move on.
        activity.findViewById(R.id.btn_skip).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_action_total) != null);
        // Exercise 3 shows its count without a unit.
        assertEquals("/1", ((TextView) activity.findViewById(R.id.tv_action_total)).getText().toString());
        // No button ends this exercise; the test waits until the result activity has been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseResultActivity.class.getName(), result.getComponent().getClassName());
        // The expected total is 2000 ms for the timed exercise plus 4000 ms for the other one; the
        // same 6000 is expected as the recorded duration.
        assertEquals(2000 + 4000, result.getLongExtra(LWDoActionActivity.TAG_TOTAL_EXERCISE_TIME, 0));
        WorkoutRecord record = DataBaseUtils.getLatestWorkout(activity);
        assertEquals(2, record.getCurrentExercise());
        assertEquals(6000, record.getDuration());
        // 2 + 1, the sum of the item times.
        assertEquals(3, record.getExtraOneInt());
        assertEquals(100, WorkoutUtils.loadProgress(activity).get("0-0").progress);
    }

    @Test
    public void backClosesThePauseThenQuittingHalfWayKeepsTheProgressForTheNextStart() throws Exception {
        // Two items of 1 each.
        final LWDoActionActivity activity = start(2, 1, 3, 1);
        waitFor(() -> activity.findViewById(R.id.tv_skip) != null);
        activity.findViewById(R.id.tv_skip).performClick();
        waitFor(() -> activity.findViewById(R.id.iv_pause_next) != null);
        // Pause shows the pause layout; back then only closes it rather than leaving the workout.
        activity.findViewById(R.id.fab_pause).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.td_sl_pause).getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.td_sl_pause).getVisibility());
        // iv_pause_next moves on to the next screen, which the test recognises by btn_skip.
        activity.findViewById(R.id.iv_pause_next).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_skip) != null);
        // Back on that screen asks whether to quit, and the positive button confirms.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LWIndexActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // One of the two exercises is done: current exercise 1 and progress 50.
        assertEquals(1, DataBaseUtils.getLatestWorkout(activity).getCurrentExercise());
        assertEquals(50, WorkoutUtils.loadProgress(activity).get("0-0").progress);
        assertEquals(1, PrefUtils.getInt(activity, "today_exercise_time", 0)); // the first item's 1, not 1 + 1
        // A fresh start with the same items resumes at position 1, the second exercise.
        assertEquals(1, start(2, 1, 3, 1).workoutSession.currentPosition);
    }

    @Test
    public void leavingInTheMiddleOfAnActionOrOfTheRestAfterItStopsItsTimer() throws Exception {
        // Round 0 leaves during the first action; round 1 presses iv_pause_next first and leaves
        // from the screen with btn_skip.
        for (int rest = 0; rest < 2; rest++) {
            ActivityController<LWDoActionActivity> controller = Robolectric.buildActivity(LWDoActionActivity.class,
                    new Intent().putExtra(LWDoActionActivity.EXTRA_LIST, items(2, 1, 3, 1)));
            final LWDoActionActivity activity = controller.setup().get();
            waitFor(() -> activity.findViewById(R.id.tv_skip) != null);
            activity.findViewById(R.id.tv_skip).performClick();
            waitFor(() -> activity.findViewById(R.id.iv_pause_next) != null);
            if (rest == 1) {
                activity.findViewById(R.id.iv_pause_next).performClick();
                waitFor(() -> activity.findViewById(R.id.btn_skip) != null);
            }
            // The fragment is captured before quitting, because the activity is torn down
            // afterwards.
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.ly_fragment);
            activity.onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the rest of the lifecycle so that the fragment's teardown takes place.
            controller.pause().stop().destroy();

            // Reads the private timer field by reflection. Timer.schedule throws
            // IllegalStateException once the timer has been cancelled, so the throw shows that
            // teardown stopped it.
            Timer timer = ReflectionHelpers.getField(shown, "timer");
            assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0));
        }
    }

    /** Starts the workout with the exercises given as pairs of id and time. */
    private static LWDoActionActivity start(int... idTimes) {
        return Robolectric.buildActivity(LWDoActionActivity.class,
                new Intent().putExtra(LWDoActionActivity.EXTRA_LIST, items(idTimes))).setup().get();
    }

    /**
     * Needs an even number of values; an odd count throws ArrayIndexOutOfBoundsException at the
     * last id.
     */
    private static ArrayList<ActionItem> items(int... idTimes) {
        ArrayList<ActionItem> list = new ArrayList<>();
        for (int i = 0; i < idTimes.length; i += 2) {
            ActionItem item = new ActionItem();
            item.actionId = idTimes[i];
            item.time = idTimes[i + 1];
            list.add(item);
        }
        return list;
    }

    private static boolean shows(LWDoActionActivity activity, int imageId) {
        // A BitmapDrawable means an actual image has been set, not an empty view.
        return ((ImageView) activity.findViewById(imageId)).getDrawable() instanceof BitmapDrawable;
    }

    /** The count and the arc's sweep in degrees that the circle draws. */
    private static int[] drawn(View circle) {
        // [0] holds the count and [1] the sweep, each the last value the view drew.
        final int[] drawn = new int[2];
        // Draws into a 400 x 400 bitmap canvas whose drawArc and drawText only record their
        // arguments; parseInt needs the drawn text to be a bare integer.
        circle.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                drawn[1] = Math.round(sweepAngle);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = Integer.parseInt(text);
            }
        });
        return drawn;
    }

    /** Runs the main looper, with the fragments' timers in real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 50 ms for up to 20 s, running the looper between checks so the timers'
        // posted work executes; the assertion fails the test on timeout.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
