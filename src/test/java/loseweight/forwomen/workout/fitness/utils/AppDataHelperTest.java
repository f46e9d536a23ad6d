/*
 * Round-trips all user data through a backup. The test fills the workout database and the prefs,
 * exports them as JSON, then wipes both. It restores the JSON by pressing the negative button of a
 * SyncConflictDialog built with that JSON. Finally it checks that each workout and pref value came
 * back.
 */
package loseweight.forwomen.workout.fitness.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.Date;

import loseweight.forwomen.workout.fitness.data.WeightStorage;
import loseweight.forwomen.workout.fitness.utils.drive.DriveSync;
import loseweight.forwomen.workout.fitness.views.SyncConflictDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDataHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aBackupRestoredIntoAResetAppGivesEveryValueBack() {
        // Two records of 600000 ms and 900000 ms. The longer one is on the later day and is
        // expected at index 1 after the restore.
        DataBaseUtils.saveWorkout(context, new WorkoutRecord(86400000L, 86400000L + 600000, 600000, 0, 0, 0, 5, 5, "1"));
        DataBaseUtils.saveWorkout(context, new WorkoutRecord(2 * 86400000L, 2 * 86400000L + 900000, 900000, 0, 0, 1, 6, 6, "1"));
        WeightStorage.saveWeightWithHeight(context, 86400000L, 150.5, 165.5);
        AppPrefs.setLastInputHeight(context, 165.5f);
        AppPrefs.setWeightUnit(context, 1);
        PrefUtils.putInt(context, "user_gender", 1);
        PrefUtils.putLong(context, "user_birth_date", 631152000000L);
        PrefUtils.putInt(context, "total_workouts", 2);
        String backup = AppDataHelper.exportDataJson(context);
        // The backup counts one exercise per saved workout, checked before anything is cleared.
        assertEquals(2, DriveSync.countExercises(backup));

        AppPrefs.clearAll(context);
        DataBaseUtils.clearWorkouts(context);
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SyncConflictDialog dialog = new SyncConflictDialog(activity, 0, 2, new Date(), backup);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main-looper work posted by the button so the restore has finished before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, DataBaseUtils.getAllWorkouts(context, true).size());
        assertEquals(900000, DataBaseUtils.getAllWorkouts(context, true).get(1).getDuration());
        assertEquals(150.5, WeightStorage.getLatestWeight(context), 0);
        assertEquals(165.5, AppPrefs.getLastInputHeight(context), 0);
        assertEquals(1, AppPrefs.getWeightUnit(context));
        // The default of 2 differs from the stored 1, so this fails if gender was not restored.
        // The birth date check below works the same way with a default of 0.
        assertEquals(1, PrefUtils.getInt(context, "user_gender", 2));
        assertEquals(631152000000L, (long) PrefUtils.getLong(context, "user_birth_date", 0L));
        assertEquals(2, PrefUtils.getTotalWorkouts(context));
    }
}
