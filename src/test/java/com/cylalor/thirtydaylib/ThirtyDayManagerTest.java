/*
 * Checks two ThirtyDayManager pieces against real assets and preferences under Robolectric: the
 * parsed first plan file, and a round trip of AppConfig through save and its Context constructor.
 */
package com.cylalor.thirtydaylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.AppConfig;
import com.cylalor.thirtydaylib.model.LevelInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plain Application class replaces the manifest's application class, so the app's own startup
 * code does not run for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThirtyDayManagerTest {

    @Test
    public void planAssetGivesThirtyNumberedDaysWithRestDays() {
        ThirtyDayManager manager = ThirtyDayManager.getInstance(RuntimeEnvironment.getApplication());
        // dataFiles[0][0] is the first plan file in the manager's table.
        ArrayList<LevelInfo> days = manager.parseLevelJson(manager.dataFiles[0][0]);

        assertEquals(30, days.size());
        assertEquals("1", days.get(0).name);
        assertEquals("30", days.get(29).name);
        // Index 3 is day "4", which must hold no actions at all.
        assertTrue(days.get(3).actions.isEmpty());
        ActionItem first = days.get(0).actions.get(0);
        // Only positivity is checked, so the test does not depend on the exact ids and times in
        // the asset.
        assertTrue(first.actionId > 0 && first.time > 0);
    }

    @Test
    public void aSavedConfigKeepsAdsOn() {
        AppConfig config = new AppConfig();
        config.showAd = true;
        config.save(RuntimeEnvironment.getApplication());
        // The second AppConfig is built from the context, so the value has to come back from
        // storage, not from the first object.
        assertTrue(new AppConfig(RuntimeEnvironment.getApplication()).showAd);
    }
}
