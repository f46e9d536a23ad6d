/*
 * Decides from a stored RateCounter value whether to show the rate dialog, then raises the
 * counter.
 */
package loseweight.forwomen.workout.fitness.utils;

import android.app.Activity;
import android.util.Log;

import com.dalrarix.lib.RateDialogHelper;
import com.cylalor.thirtydaylib.util.RateCounter;

import loseweight.forwomen.workout.fitness.base.App;

public class RatePromptHelper {
    /**
     * The dialog shows only at count 4 or 9, whatever App.ratePromptEnabled holds. Other counts up
     * to 10 rise only while that flag is set, and both paths clear it. Example: count 3 with the
     * flag set becomes 4, and the next call shows the dialog. Counts above 10 never change.
     */
    public void showRatePrompt(Activity activity,com.dalrarix.lib.listener.RateListener rateListener) {
        RateCounter rateCounter = new RateCounter(activity);
        final int count = rateCounter.getCount();
        Log.e("--count",count+"---");
        if (count == 4 || count == 9) {
            try {
                new RateDialogHelper(activity).showRateDialog(activity, rateListener);
            } catch (Exception e) {
                e.printStackTrace();
                new RateDialogHelper(activity).showRateDialog(activity, rateListener);
            }
            rateCounter.setCount(count + 1);
            App.ratePromptEnabled = false;
        } else if (count <= 10 && App.ratePromptEnabled) {
            rateCounter.setCount(count + 1);
            App.ratePromptEnabled = false;
        }
    }
}
