/*
 * Hosts WeightChartFragment in a bare activity whose content root has the id the fragment is added
 * to. The test sets weight unit 1, opens the weight dialog from the fragment's view, and enters
 * 70. It then expects today's stored weight in pounds and a single call to the listener. The unit
 * is set before the fragment is created, so the dialog takes the 70 in that unit.
 */
package loseweight.forwomen.workout.fitness.weightchart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.data.WeightStorage;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeightChartFragmentTest {

    @Test
    public void aWeightEnteredInKgIsStoredInPoundsForTheDayAndTheHostHears() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // The fragment is added into this container by id, so the root must carry
        // R.id.weight_chart.
        root.setId(R.id.weight_chart);
        activity.setContentView(root);
        AppPrefs.setWeightUnit(activity, 1);
        final int[] changes = {0};
        WeightChartFragment fragment = WeightChartFragment.newInstance();
        fragment.setListener(() -> changes[0]++);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.weight_chart, fragment).commitNow();

        ((ViewGroup) fragment.getView()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().setText("70");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Today at midnight UTC, the date key under which the new weight is expected.
        long today = new LocalDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis();
        // 70 kg times about 2.2046 gives about 154.32 lb, checked to within 0.01.
        assertEquals(154.32, WeightStorage.getWeightOnDate(activity, today), 0.01);
        // The listener fires once for the single save.
        assertEquals(1, changes[0]);
    }
}
