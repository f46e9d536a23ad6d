package com.cylalor.thirtydaylib.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewUtils2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dayProgressIsKeptPerDayAndTheFinishedDayIsRemembered() {
        ViewUtils2.saveDayProgress(context, 0, 2, 50);
        ViewUtils2.saveDayProgress(context, 0, 3, 25);
        ViewUtils2.saveDayProgress(context, 0, 2, 100);
        PrefUtils.putInt(context, "tag_day_pos", 2);
        ViewUtils2.markDayFinished(context);

        assertEquals(100, ViewUtils2.loadProgress(context).get("0-2").progress);
        assertEquals(25, ViewUtils2.loadProgress(context).get("0-3").progress);
        assertEquals(4, ViewUtils2.getOverallProgress(context));
        assertEquals(2, ViewUtils2.getCurrentIndex(context));
    }
}
