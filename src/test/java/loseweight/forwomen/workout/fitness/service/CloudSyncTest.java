/*
 * Drives two sync paths end to end through the UI under Robolectric. Clicking the Google Fit row
 * in settings starts GoogleFitService, and each run of it adds one session per new workout record
 * to SessionsApi.INSERTED. Opening the home screen starts SyncService, which writes a backup under
 * the files dir. After a reset, its conflict dialog restores that backup when the negative button
 * is pressed. The sync field is set only by syncFromHome, so the isStoppedBySelf checks must come
 * after a call to it.
 */
package loseweight.forwomen.workout.fitness.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.cylalor.thirtydaylib.data.DataBaseUtils;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;
import com.google.android.gms.fitness.SessionsApi;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.activity.SettingActivity;
import loseweight.forwomen.workout.fitness.data.WeightStorage;
import loseweight.forwomen.workout.fitness.model.WorkoutProgress;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.utils.drive.DriveSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncService sync;

    /**
     * Saves a workout to the database so the services can read it, and returns it for later
     * comparison. Start is day * 86400000 and end is start plus the minutes. For example, day 2
     * with 20 minutes gives start 172800000, end 174000000 and duration 1200000.
     */
    private WorkoutRecord record(int day, long minutes) {
        WorkoutRecord r = new WorkoutRecord(day * 86400000L, day * 86400000L + minutes * 60000, minutes * 60000, 0, 0, day, 5, 5, "300");
        DataBaseUtils.saveWorkout(app, r);
        return r;
    }

    @Test
    public void fitGetsOneSessionWithCaloriesPerNewRecord() throws Exception {
        // A weight and a birth date are stored before the service runs, and the check at the end
        // expects a positive calorie value for every record.
        WeightStorage.saveWeightWithHeight(app, 86400000L, 150, 165);
        PrefUtils.putLong(app, "user_birth_date", 631152000000L);
        // The third slot stays null until after the first run. The second run must then add only
        // the new record, so the count goes from 2 to 3 rather than to 5.
        WorkoutRecord[] records = {record(1, 10), record(2, 20), null};
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.setting_list);
        // Finds the Google Fit row by its title id, so the test does not depend on the row's
        // position in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof WorkoutProgress && ((WorkoutProgress) row).getTitleId() == R.string.syn_with_google_fit) {
                list.performItemClick(null, i, 0);
            }
        }
        // The service start is not expected at once, so await polls for it while idling the main
        // looper.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GoogleFitService.class.getName(), started.getComponent().getClassName());
        // The same intent is used for both runs. Each runUntil call builds a fresh service
        // instance from it.
        runUntil(started, 2);
        records[2] = record(3, 30);
        runUntil(started, 3);

        for (int i = 0; i < 3; i++) {
            SessionInsertRequest insert = SessionsApi.INSERTED.get(i);
            assertEquals(records[i].getElapsed(), insert.getSession().start);
            assertEquals(records[i].getEndTime(), insert.getSession().end);
            float kcal = insert.getDataSets().get(0).getDataPoints().get(0).getValue(Field.FIELD_CALORIES).asFloat();
            // The calories in the first data point of each session must equal the record's own
            // getCalories result exactly.
            assertEquals((float) records[i].getCalories(app), kcal, 0);
            assertTrue(kcal > 0);
        }
    }

    @Test
    public void aBackgroundBackupIsRestoredIntoAResetAppWhenTheUserKeepsTheCloudCopy() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        record(1, 10);
        record(2, 20);
        WeightStorage.saveWeightWithHeight(app, 86400000L, 150.5, 165.5);
        AppPrefs.setLastInputHeight(app, 165.5f);
        AppPrefs.setTargetWeight(app, 130f);
        PrefUtils.setWeightUnit(app, 1);
        PrefUtils.putInt(app, "user_gender", 1);
        PrefUtils.putLong(app, "user_birth_date", 631152000000L);
        PrefUtils.putInt(app, AppDataHelper.getLastDayKey(0, 0), 4);
        PrefUtils.addTotalTime(app, 1800000);
        WorkoutUtils.saveDayProgress(app, 0, 3, 60);
        // Captured before any sync. The final assertion compares the restored export to this exact
        // string, so every value set above must survive the upload, the reset and the restore.
        String backup = AppDataHelper.exportDataJson(app);
        // With this flag set, the home screen starts SyncService, which syncFromHome asserts.
        AppPrefs.putBoolean(app, "has_drive_auth", true);
        LWIndexActivity home = syncFromHome();
        // The first sync must leave at least one file in drive_appfolder under the files dir.
        assertTrue(new File(app.getFilesDir(), "drive_appfolder").list().length > 0);
        assertTrue(shadowOf(sync).isStoppedBySelf());

        AppPrefs.clearAll(app);
        app.deleteDatabase("thirtydayfit.db");
        // Clearing the prefs and deleting the database leave zero exercises in a fresh export, so
        // only the restore can bring them back.
        assertEquals(0, DriveSync.countExercises(AppDataHelper.exportDataJson(app)));
        // Set again because clearAll above also removed it, and the second home launch needs it to
        // start SyncService.
        AppPrefs.putBoolean(app, "has_drive_auth", true);
        home.finish();
        syncFromHome();
        // With local data now empty and a backup present, the second sync shows this conflict
        // dialog. The negative button is the one that keeps the cloud copy.
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        conflict.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(backup, AppDataHelper.exportDataJson(app));
        assertTrue(shadowOf(sync).isStoppedBySelf());
    }

    @Test
    public void aPlanResetKeepsTheHistoryInTheBackup() {
        record(1, 10);
        AppDataHelper.resetProgress(app);
        // Resetting the plan progress must leave the saved workout in the export, so one exercise
        // is still counted.
        assertEquals(1, DriveSync.countExercises(AppDataHelper.exportDataJson(app)));
    }

    /**
     * Builds the home activity, checks that the service it started is SyncService, and creates
     * that service from the same intent. It then runs five seconds of main-looper time so that
     * delayed posts execute. It also stores the service in sync for the stop checks.
     */
    private LWIndexActivity syncFromHome() {
        LWIndexActivity home = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        this.sync = Robolectric.buildService(SyncService.class, sync).create().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return home;
    }

    /**
     * Creates a GoogleFitService from the intent and waits until it stops itself. It then checks
     * the total number of inserted sessions, which counts every run so far, not just this one.
     */
    private void runUntil(Intent intent, int sessions) throws Exception {
        GoogleFitService fit = Robolectric.buildService(GoogleFitService.class, intent).create().get();
        await(() -> shadowOf(fit).isStoppedBySelf());
        assertEquals(sessions, SessionsApi.INSERTED.size());
    }

    /**
     * Checks the condition up to 200 times, 20 ms apart (about four seconds), idling the main
     * looper each time. It never fails on timeout; the assertion that follows does.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
