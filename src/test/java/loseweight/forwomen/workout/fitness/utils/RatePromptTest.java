/*
 * Drives the rating prompt on the home screen. RateCounter's count decides whether a launch shows
 * it. A low star rating leads to a feedback dialog and a mail intent that attaches crash.log. A
 * high rating opens the store page instead. Each test sets the count before building any activity,
 * because the launch reads it.
 */
package loseweight.forwomen.workout.fitness.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RatingBar;

import com.cylalor.thirtydaylib.util.FileUtils;
import com.cylalor.thirtydaylib.util.RateCounter;

import java.io.FileWriter;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the home activity and takes the newest dialog as the rating dialog. It then sets the
     * stars, presses the positive button, and idles the main looper so the follow-up dialog or
     * intent is ready.
     */
    private LWIndexActivity rateOnHome(int stars) {
        LWIndexActivity home = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.lib_rate_stars)).setRating(stars);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void aLowRatingOnTheCountedLaunchLeadsToTheFeedbackMailWithTheCrashLog() throws Exception {
        // With the count at 4, this home launch is expected to show the prompt. After the feedback
        // is sent, the count is expected to be 10.
        new RateCounter(app).setCount(4);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The crash log is written under the log directory, with write permission granted above,
        // so the feedback mail has a file to attach.
        try (FileWriter log = new FileWriter(FileUtils.getLogDirectory(app) + "/crash.log")) {
            log.write("boom");
        }
        LWIndexActivity home = rateOnHome(2);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("Too hard");
        feedback.findViewById(R.id.rate_3_send).performClick();

        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The mail text starts with what the user typed, followed by a blank line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Too hard\n\n"));
        Uri log = (Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The log is attached as a content URI, not a file path.
        assertEquals("content", log.getScheme());
        assertTrue(log.getPath().endsWith("/crash.log"));
        assertEquals(10, new RateCounter(app).getCount());
    }

    @Test
    public void launcherStartsAreCountedAndAHighRatingOpensTheStoreInstead() {
        new RateCounter(app).setCount(3);
        // A launcher start through StartActivity raises the count from 3 to 4. The home launch
        // that follows shows no dialog.
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Robolectric.buildActivity(LWIndexActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, new RateCounter(app).getCount());

        // This next home launch, at count 4, shows the prompt.
        LWIndexActivity home = rateOnHome(5);
        Intent store = shadowOf(home).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // The newest dialog has no feedback text field, so a high rating does not lead to the
        // feedback dialog. The count rises only by one, to 5.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.edit_text));
        assertEquals(5, new RateCounter(app).getCount());
    }
}
