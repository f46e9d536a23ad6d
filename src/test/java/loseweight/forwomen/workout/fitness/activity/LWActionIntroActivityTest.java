/*
 * Drives the app end to end under Robolectric: from the home day list, through a day's intro
 * screen, into the workout screen and back home. Each screen is reached through `next`, which runs
 * the main looper, takes the intent the current activity last started and builds that activity
 * from it. `tapDay` clicks a day row and returns home, so that `next` can follow the click to the
 * intro. The tests check the stored record through DataBaseUtils and check the completed icon on
 * home through `assertDone`. Days are zero-based adapter positions.
 */
package loseweight.forwomen.workout.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.cylalor.thirtydaylib.activity.LWDoActionActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.model.WorkoutRecord;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LWActionIntroActivityTest {

    @Test
    public void aDayFromHomeRunsThroughEveryExerciseToTheResultAndShowsDone() throws Exception {
        LWIndexActivity home = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        // Position 0 is the first day; `next` follows the click into its intro screen.
        LWActionIntroActivity intro = (LWActionIntroActivity) next(tapDay(home, 0));
        ListView exercises = intro.findViewById(R.id.ly_actionlist);
        // The adapter counts the four exercises of day 0 plus one more row, so a change to the
        // day's exercise list changes both this 4 and the loop count below.
        assertEquals(4 + 1, exercises.getAdapter().getCount());
        assertEquals("x10", ((TextView) exercises.getAdapter().getView(0, null, exercises)
                .findViewById(R.id.tv_action_num)).getText().toString());
        // Start first asks for a permission. Answering the last recorded request with granted lets
        // the intro go on and start the workout screen.
        intro.findViewById(R.id.btn_start).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        final LWDoActionActivity workout = (LWDoActionActivity) next(intro);
        // `waitFor` polls until the workout layout has inflated the view.
        waitFor(() -> workout.findViewById(R.id.tv_skip) != null);
        workout.findViewById(R.id.tv_skip).performClick();
        // One pass per exercise: wait until the progress view reads "1", then tap iv_pause_next.
        // From the second pass on, btn_skip is tapped before waiting.
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                waitFor(() -> workout.findViewById(R.id.btn_skip) != null);
                workout.findViewById(R.id.btn_skip).performClick();
            }
            waitFor(() -> workout.findViewById(R.id.tv_action_progress) != null
                    && "1".equals(((TextView) workout.findViewById(R.id.tv_action_progress)).getText().toString()));
            workout.findViewById(R.id.iv_pause_next).performClick();
        }
        // The workout screen starts its next screen only after the last exercise, so the record
        // read below is checked only after that point.
        waitFor(() -> shadowOf(workout).peekNextStartedActivity() != null);
        WorkoutRecord record = DataBaseUtils.getLatestWorkout(workout);
        // All four exercises were run, so the record's current exercise is 4.
        assertEquals(4, record.getCurrentExercise());
        // The duration is compared to 4000 ms with a tolerance of 1000 ms.
        assertEquals(4000, record.getDuration(), 1000);
        Activity result = next(workout);
        assertTrue(result instanceof ExerciseResultActivity);
        result.findViewById(R.id.btn_next).performClick();
        LWIndexActivity back = (LWIndexActivity) next(result);
        assertDone(back, 0);
    }

    @Test
    public void aRestDayIsRecordedAsDoneAndStartReturnsHome() throws Exception {
        // The permission is granted before any screen opens, so this test never answers a request
        // the way the first test does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Position 3 is a rest day.
        LWActionIntroActivity intro = (LWActionIntroActivity) next(tapDay(
                Robolectric.buildActivity(LWIndexActivity.class).setup().get(), 3));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.layout_rest_day).getVisibility());
        // A record for day 3 with zero duration already exists before Start is pressed, so opening
        // a rest day is what saves it.
        WorkoutRecord record = DataBaseUtils.getLatestWorkout(intro);
        assertEquals(3, record.getDay());
        assertEquals(0, record.getDuration());
        intro.findViewById(R.id.btn_start).performClick();
        assertDone((LWIndexActivity) next(intro), 3);
    }

    /**
     * Needs the row at `day` to be laid out in the RecyclerView; otherwise the view holder is null
     * and the lookup throws.
     */
    private static void assertDone(LWIndexActivity home, int day) {
        RecyclerView list = home.findViewById(R.id.lw_level_list);
        ImageView icon = list.findViewHolderForAdapterPosition(day).itemView.findViewById(R.id.iv_status);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.ic_day_completed, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Taps the day on home and returns home, whose next screen is the day intro. */
    private static Activity tapDay(LWIndexActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.lw_level_list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ly_root).performClick();
        return home;
    }

    /**
     * Idling the main looper first runs any posted startActivity call. The assertion fails when
     * nothing was started. The activity class comes from the intent's component name and is built
     * with setup, so it is created, started and resumed.
     */
    private static Activity next(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }
}
