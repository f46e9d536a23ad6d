/*
 * Checks that WeightStorage keeps at most one weight per day, returns the records sorted by date,
 * and lets a later save for the same day replace both weight and height. It also checks that the
 * latest weight and the weight on a given date are read back from those records, including a date
 * that has no record of its own.
 */
package loseweight.forwomen.workout.fitness.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.List;

import loseweight.forwomen.workout.fitness.model.WeightRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeightStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One day in milliseconds. The dates below are whole multiples of it, so DAY and 3 * DAY fall
     * on separate days.
     */
    private static final long DAY = 86400000L;

    @Test
    public void weightsAreKeptOnePerDayInDateOrder() {
        WeightStorage.saveWeightWithHeight(context, 3 * DAY, 150, 165);
        WeightStorage.saveWeightWithHeight(context, DAY, 160, 165);
        // This is the same day as the first save, so it replaces that record. The list then holds
        // two records, not three, and the second one carries height 166 and weight 148.
        WeightStorage.saveWeightWithHeight(context, 3 * DAY, 148, 166);

        List<WeightRecord> all = WeightStorage.getAllWeights(context);
        assertEquals(2, all.size());
        assertEquals(DAY, all.get(0).date);
        assertEquals(166, all.get(1).height, 0);
        assertEquals(148, WeightStorage.getLatestWeight(context), 0);
        assertEquals(160, WeightStorage.getWeightOnDate(context, DAY), 0);
        assertEquals(143.3, WeightStorage.getWeightOnDate(context, 2 * DAY), 0.001);
    }
}
