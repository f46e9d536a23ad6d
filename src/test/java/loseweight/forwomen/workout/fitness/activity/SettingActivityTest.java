/*
 * Tests the settings screen and the screens it opens: health data, units, voice, language, reset,
 * cloud sync and a hidden debug menu. Rows are found by title string id through `row`, not by
 * position; `tap` clicks a row and runs the main looper. `choose` picks an item in the latest
 * AlertDialog's list. `exits` lets flows that restart the app run to their System.exit without
 * ending the test JVM. `waitFor` polls with real sleeps while background work finishes.
 */
package loseweight.forwomen.workout.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.AllExerciseActivity;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.config.AppConfig;
import com.cylalor.thirtydaylib.data.Settings;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.util.AdConfig;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;
import com.zj.lib.tts.TtsManager2;
import com.zj.lib.tts.TtsSoundsTest;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.click.AppConstants;
import loseweight.forwomen.workout.fitness.model.WorkoutProgress;
import loseweight.forwomen.workout.fitness.service.GoogleFitService;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The loop empties the queue of activities started during creation, so a later
     * getNextStartedActivity returns only what the test triggered.
     */
    private static SettingActivity open(Intent intent) {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, intent).setup().visible().get();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        return a;
    }

    private static void tap(ListView list, int title) {
        row(list, title, true);
    }

    /**
     * Only WorkoutProgress items are matched, so other rows in the adapter are skipped. With
     * `tap`, the row is clicked at position i with id i. If no row has the title, an
     * AssertionError is thrown.
     */
    private static WorkoutProgress row(ListView list, int title, boolean tap) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof WorkoutProgress && ((WorkoutProgress) row).getTitleId() == title) {
                if (tap) {
                    list.performItemClick(null, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return (WorkoutProgress) row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Runs r, the app's own restart included: true when it ends in System.exit, which is stopped here. */
    private static boolean exits(Runnable r) {
        // checkPermission allows everything, so only exit is stopped. checkExit throws with the
        // status, and that exception ends the runnable early.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            r.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // Cleared even when `r` throws something else, so later code runs without this
            // manager.
            System.setSecurityManager(null);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 passes of 50 ms, about ten seconds, idling the main looper after each sleep
        // before the final assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void choose(int index) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsOpenTheirScreensAndLinks() {
        SettingActivity a = open(null);
        ListView list = a.findViewById(R.id.setting_list);
        // `rows` and `sent` are parallel arrays: each tap must start an intent whose class name,
        // or whole URI when it has no component, contains the matching text.
        int[] rows = {R.string.setting_fit_health_data, R.string.remind_tip, R.string.set_units, R.string.rate_us,
                R.string.feedback, R.string.download_tts, R.string.tts_data, R.string.device_tts_setting,
                R.string.share_with_friend, R.string.privacy_policy};
        String[] sent = {FitActivity.class.getName(), SettingReminder.class.getName(), UnitActivity.class.getName(),
                "details?id=loseweight.forwomen.workout.fitness#Intent;package=com.android.vending", "SEND_MULTIPLE",
                "search?q=text to speech#Intent;launchFlags=0x10000000;package=com.android.vending", "INSTALL_TTS_DATA", "TTS_SETTINGS",
                Intent.ACTION_CHOOSER, PrivacyPolicyActivity.class.getName()};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            tap(list, rows[i]);
            next = shadowOf(a).getNextStartedActivity();
            String d = next.getComponent() != null ? next.getComponent().getClassName() : next.toUri(0);
            assertTrue(d, d.contains(sent[i]));
        }
        // After the last row has been tapped, settings is finishing.
        assertTrue(a.isFinishing());
        // The policy screen, built from the last intent, loads its page into the WebView.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        assertEquals("http://policy.example/privacypolicy.html",
                shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void healthDataAndUnitsAreSavedOnTheirScreens() {
        FitActivity fit = Robolectric.buildActivity(FitActivity.class).setup().visible().get();
        ListView list = fit.findViewById(R.id.setting_list);
        tap(list, R.string.gender);
        // Item 0 stores gender 1, and the first row's subtitle then shows male.
        choose(0);
        assertEquals(1, PrefUtils.getInt(fit, "user_gender", 2));
        assertEquals(fit.getString(R.string.male), ((WorkoutProgress) list.getAdapter().getItem(0)).getSubtitle());
        tap(list, R.string.date_of_birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, Calendar.MAY, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The birth date is stored as GMT midnight of the picked day. clear() zeroes the time
        // fields, so only year, month and day count.
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.clear();
        gmt.set(1985, Calendar.MAY, 20);
        assertEquals((Long) gmt.getTimeInMillis(), PrefUtils.getLong(fit, "user_birth_date", -1L));
        assertEquals("1985-05-20", ((WorkoutProgress) list.getAdapter().getItem(1)).getSubtitle());

        UnitActivity units = Robolectric.buildActivity(UnitActivity.class).setup().visible().get();
        // Each pair is a view to tap and a list item to choose. Weight item 1 stores 1 and shows
        // "kg"; height item 1 stores 3 and shows "in"; height item 0 stores 0 and shows "cm".
        int[][] picks = {{R.id.ly_weight_unit, 1}, {R.id.ly_height_unit, 1}, {R.id.ly_height_unit, 0}};
        int[] stored = {1, 3, 0};
        String[] shown = {"kg", "in", "cm"};
        for (int i = 0; i < picks.length; i++) {
            units.findViewById(picks[i][0]).performClick();
            choose(picks[i][1]);
            // Only the first pick is a weight unit; the rest are read as height units.
            assertEquals(stored[i], i == 0 ? AppPrefs.getWeightUnit(units) : AppPrefs.getHeightUnit(units));
            TextView label = units.findViewById(i == 0 ? R.id.tv_weight_unit : R.id.tv_height_unit);
            assertEquals(shown[i], label.getText().toString());
        }
    }

    @Test
    public void voiceRowsAndSoundOptions() throws Exception {
        // A text-to-speech engine and English voice data are registered so the voice rows have
        // something to use.
        TtsSoundsTest.registerEngine();
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        SettingActivity a = open(null);
        ListView list = a.findViewById(R.id.setting_list);

        tap(list, R.string.td_sound_option);
        // Choosing items 0, 1 and 2 toggles one option each. Afterwards sound is off, the speaker
        // is muted and coach tips are off.
        for (int i = 0; i < 3; i++) choose(i);
        assertFalse(PrefUtils.isSoundOn(a));
        assertTrue(TtsManager2.getInstance().isSpeakerMuted(a));
        assertFalse(PrefUtils.getBoolean(a, "enable_coach_tip", true));
        tap(list, R.string.td_sound_option);
        // Reopened, the dialog shows nothing checked, matching the three options now turned off.
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemCount());

        tap(list, R.string.tts_test);
        // The engine's init success is delivered by hand through the shadow's listener.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> {
            TextView asks = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return asks != null && asks.getText().toString().equals(a.getString(R.string.ttslib_test_result_tip));
        });
        // The spoken text is the test text held in Settings.
        assertEquals(Settings.getInstance().testVoiceText,
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Choosing the engine row ends in System.exit and a process kill, and it leaves behind the
        // intent that relaunches settings as `b`.
        assertTrue(exits(() -> tap(list, R.string.select_tts)));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        SettingActivity b = open(shadowOf(a).getNextStartedActivity());
        // Item 0 picks the engine, and settings then asks that engine's package to check its voice
        // data.
        choose(0);
        Intent check = shadowOf(b).getNextStartedActivityForResult().intent;
        assertEquals("com.example.tts", check.getPackage());
        // The check passes with two voices, en-US and de-DE, so item 1 in the voice list is de-DE.
        shadowOf(b).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent()
                .putStringArrayListExtra("availableVoices", new ArrayList<>(Arrays.asList("en-US", "de-DE"))));
        ListView rows = b.findViewById(R.id.setting_list);
        tap(rows, R.string.tts_name);
        choose(1);
        assertEquals("German - Germany", row(rows, R.string.tts_name, false).getSubtitle());
        assertEquals("Example TTS", row(rows, R.string.select_tts, false).getSubtitle());
    }

    @Test
    public void languageAndResetAreSavedAndTheAppRestarts() {
        SettingActivity a = open(null);
        ListView list = a.findViewById(R.id.setting_list);
        tap(list, R.string.language_txt);
        // Choosing language 1 saves the index and ends in an exit; the restart goes to home.
        assertTrue(exits(() -> choose(1)));
        assertEquals(1, PrefUtils.getInt(a, "langage_index", -1));
        assertEquals(LWIndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Although the locale is set to English here, StartActivity comes up in German, so the
        // saved index decides the language at start.
        LayoutDirectionUtils.setLocale(a.getApplicationContext(), "en");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("de", start.getResources().getConfiguration().locale.getLanguage());

        // Non-default unit, tip and sound settings and a database file are set up so the reset has
        // something to undo.
        AppPrefs.setWeightUnit(a, 1);
        PrefUtils.putBoolean(a, "enable_coach_tip", false);
        TtsManager2.setAllSoundMute(a, true);
        TtsManager2.getInstance().setSpeakerMute(a, true);
        a.openOrCreateDatabase("thirtydayfit.db", 0, null).close();
        tap(list, R.string.reset_app);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The posted reset work runs during the one second of looper time; whether it exits is not
        // checked.
        exits(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
        Intent restart = shadowOf(a).getNextStartedActivity();
        // The restart is flagged as a new user, and every setting made above is back at its
        // default with the database deleted.
        assertTrue(restart.getBooleanExtra("isNewUser", false));
        assertEquals(0, AppPrefs.getWeightUnit(a));
        assertTrue(PrefUtils.getBoolean(a, "enable_coach_tip", false) && PrefUtils.isSoundOn(a));
        assertFalse(TtsManager2.getInstance().isSpeakerMuted(a));
        assertFalse(a.getDatabasePath("thirtydayfit.db").exists());
    }

    @Test
    public void googleFitSwitchAndBackupAccount() throws Exception {
        SettingActivity a = open(null);
        ListView list = a.findViewById(R.id.setting_list);
        // Switching sync on stores the flag, checks the row and starts GoogleFitService; the
        // second tap clears the flag.
        tap(list, R.string.syn_with_google_fit);
        waitFor(() -> PrefUtils.getBoolean(a, "google_fit_option", false));
        assertTrue(row(list, R.string.syn_with_google_fit, false).isChecked());
        assertEquals(GoogleFitService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        tap(list, R.string.syn_with_google_fit);
        waitFor(() -> !PrefUtils.getBoolean(a, "google_fit_option", true));

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(list, R.string.setting_keep_in_cloud);
        // A stored last sync time shows that the backup finished; the account dialog is still open
        // and a success toast was shown.
        waitFor(() -> AppPrefs.getLong(a, "last_sync_time", 0L) > 0);
        AlertDialog account = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(account.isShowing());
        assertEquals(a.getString(R.string.drive_sync_success), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.getString(a, "user_account_name", "").isEmpty());
        // Logging out empties the account name and clears the drive auth flag.
        account.findViewById(R.id.btn_logout).performClick();
        assertEquals("", AppPrefs.getString(a, "user_account_name", ""));
        assertFalse(AppPrefs.getBoolean(a, "has_drive_auth", true));
    }

    @Test
    public void tenQuickTapsOnTheVersionOpenTheDebugMenu() throws Exception {
        SettingActivity a = open(null);
        ListView list = a.findViewById(R.id.setting_list);
        // The last adapter row is the version row, built straight from getView so its click
        // handler can be called directly.
        View version = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        for (int i = 0; i < 10; i++) { // the first tap and a slow one do not count: no menu yet
            // A 600 ms pause before the sixth tap breaks the run of quick taps.
            if (i == 5) Thread.sleep(600);
            version.performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        // One more quick tap opens the debug dialog.
        version.performClick();
        AlertDialog debug = (AlertDialog) ShadowDialog.getLatestDialog();
        debug.findViewById(R.id.ly_debug).performClick();
        // The debug row turns on both flags.
        assertTrue(AppConfig.debugEnabled && AppConstants.vibrateEnabled);

        debug.findViewById(R.id.ly_ad_switch).performClick();
        DebugAdActivity ads = Robolectric.buildActivity(DebugAdActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get();
        ListView adRows = ads.findViewById(R.id.setting_list);
        // The first ad row opens a list, and item 1 sets the default ad config.
        adRows.performItemClick(null, 0, 0);
        choose(1);
        assertEquals("[\"f-n-h\"]", AdConfig.defaultAdConfig);

        debug.findViewById(R.id.ly_all_exercise).performClick();
        AllExerciseActivity all = Robolectric.buildActivity(AllExerciseActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView exercises = all.findViewById(R.id.listview);
        // The exercise list loads in the background, so the test waits until it has items.
        waitFor(() -> exercises.getAdapter().getCount() > 0);
        Set<Integer> listed = new TreeSet<>();
        for (int i = 0; i < exercises.getAdapter().getCount(); i++) {
            listed.add(((ActionInfo) exercises.getAdapter().getItem(i)).id);
        }
        // The listed ids are exactly the action id keys that ThirtyDayManager parses from the
        // beginner1 asset.
        assertEquals(ThirtyDayManager.getInstance(a).parseActionIds("td_body/beginner1.json").keySet(), listed);
        exercises.performItemClick(null, 0, 0);
        Intent one = shadowOf(all).getNextStartedActivity();
        // Clicking one exercise starts the workout screen with a one-item list and the debug flag
        // set; position 5 checks a second row the same way.
        ArrayList<ActionItem> run = (ArrayList<ActionItem>) one.getSerializableExtra(LWDoActionActivity.EXTRA_LIST);
        assertEquals(((ActionInfo) exercises.getAdapter().getItem(0)).id, run.get(0).actionId);
        assertTrue(run.size() == 1 && one.getBooleanExtra(LWDoActionActivity.EXTRA_IS_DEBUG, false));
        exercises.performItemClick(null, 5, 5);
        assertEquals(((ActionInfo) exercises.getAdapter().getItem(5)).id, ((ArrayList<ActionItem>) shadowOf(all)
                .getNextStartedActivity().getSerializableExtra(LWDoActionActivity.EXTRA_LIST)).get(0).actionId);

        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        String[] tips = a.getResources().getStringArray(R.array.reminder_random);
        // Each tap posts notification 0 again with the next tip in array order.
        for (int i = 0; i < 2; i++) {
            debug.findViewById(R.id.ly_notification).performClick();
            assertEquals(tips[i], shadowOf(shadowOf(nm).getNotification(0)).getContentText());
        }

        // Do exercise starts the workout screen with every action used on any day of the beginner1
        // plan, each with time 20.
        debug.findViewById(R.id.ly_do_exercise).performClick();
        Set<Integer> ids = new TreeSet<>();
        JSONArray days = new JSONArray(WorkoutUtils.readAsset(a, "td_body/beginner1.json"));
        for (int d = 0; d < days.length(); d++) {
            JSONArray day = days.getJSONObject(d).getJSONArray("exercise");
            for (int e = 0; e < day.length(); e++) ids.add(day.getJSONObject(e).getInt("actionId"));
        }
        Set<Integer> started = new TreeSet<>();
        for (ActionItem item : (ArrayList<ActionItem>) shadowOf(a).getNextStartedActivity()
                .getSerializableExtra(LWDoActionActivity.EXTRA_LIST)) {
            assertEquals(20, item.time);
            started.add(item.actionId);
        }
        assertEquals(ids, started);
        // Close dismisses the debug dialog.
        debug.findViewById(R.id.btn_close).performClick();
        assertFalse(debug.isShowing());
    }
}
