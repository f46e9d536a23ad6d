/*
 * Robolectric tests for the exercise result screen. One enters weight and height through the input
 * and profile dialogs while the default time zone is New York. It checks that the stored birthday
 * millis come back unchanged, that the BMI drawn in the BMI view is 22.9, and that weight and
 * height are saved. The other picks the last reminder choice and checks that no reminder is stored
 * and the choice is not shown again. drawnTexts reads the BMI by capturing the text that view
 * draws.
 */
package loseweight.forwomen.workout.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.data.WeightStorage;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExerciseResultActivityTest {
    /**
     * Midnight UTC on 1 Jan 1990 (7305 days × 86 400 000 ms); in New York that instant is still
     * the evening of 31 Dec, so any local-day rounding would change the stored value.
     */
    private static final long JAN_1_1990 = 631152000000L;

    @Test
    public void weightAndHeightAreSavedWithTheirBmiAndTheBirthdayKeepsItsDayWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed for this test only and restored in finally, so other tests
        // keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            AppPrefs.putLong(RuntimeEnvironment.getApplication(), "user_birth_date", JAN_1_1990);
            ExerciseResultActivity activity = Robolectric.buildActivity(ExerciseResultActivity.class).setup().get();
            // The height hint opens the weight/height dialog fragment, which is only found by tag
            // after the looper idles.
            activity.findViewById(R.id.input_height_hint).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog input = ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("InputWeightHeightDialog")).getDialog();
            // Units are set to kg and cm before typing, so 70 and 175 are read in those units.
            input.findViewById(R.id.weight_unit_kg_layout).performClick();
            input.findViewById(R.id.height_unit_cm_layout).performClick();
            ((EditText) input.findViewById(R.id.weight)).setText("70");
            ((EditText) input.findViewById(R.id.height)).setText("175");
            input.findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog profile = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("ProfileDialog")).getDialog();
            profile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(JAN_1_1990, (long) AppPrefs.getLong(activity, "user_birth_date", 0L));
            // BMI = 70 / 1.75² = 70 / 3.0625 ≈ 22.86, drawn as "22.9".
            assertTrue(drawnTexts((ViewGroup) activity.findViewById(R.id.bmi_view_layout)).contains("22.9"));
            activity.findViewById(R.id.btn_next).performClick();
            assertEquals(LWIndexActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // 70 kg is stored as about 154.32 pounds, hence the 0.01 tolerance.
            assertEquals(154.32, WeightStorage.getLatestWeight(activity), 0.01);
            assertEquals(175, WeightStorage.getAllWeights(activity).get(0).height, 0.01);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theReminderChoiceShowsOnceAndNoReminderStaysOff() {
        ExerciseResultActivity activity = Robolectric.buildActivity(ExerciseResultActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        // The last row of the reminder list is chosen before Done, and the reminders pref must
        // stay empty afterwards.
        shadowOf(list).performItemClick(list.getCount() - 1);
        dialog.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", PrefUtils.getString(activity, "reminders", ""));

        // After a reset, a second result screen must show no dialog at all, since the choice was
        // already made.
        ShadowDialog.reset();
        Robolectric.buildActivity(ExerciseResultActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static List<String> drawnTexts(ViewGroup bmiLayout) {
        final List<String> texts = new ArrayList<>();
        // The Canvas subclass keeps every string passed to drawText by the first child instead of
        // drawing it; the 400×200 bitmap only gives the canvas a surface.
        bmiLayout.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
