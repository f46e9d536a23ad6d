/*
 * Drives the workout and recipes screens and checks that analytics hits were recorded with the
 * configured tracking id. The countdown's pause button is clicked and the recipes screen is
 * opened. Then Tracker.HITS is searched for the expected event and screen-view hits.
 */
package com.cylalor.thirtydaylib.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.google.android.gms.analytics.Tracker;
import com.zj.lib.recipes.RecipesMainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Tracking id every expected hit must carry.
     */
    private static final String ID = "UA-000000000-0";

    /**
     * True when any recorded hit has this tracking id, event category and event action.
     */
    private static boolean sent(String category, String action) {
        return Tracker.HITS.stream().anyMatch(h -> ID.equals(h.get("&tid")) && category.equals(h.get("&ec"))
                && action.equals(h.get("&ea")));
    }

    @Test
    public void aPausedCountdownAndTheRecipesScreenReachTheTrackersWithTheConfiguredId() {
        ArrayList<ActionItem> list = new ArrayList<>();
        list.add(new ActionItem());
        LWDoActionActivity workout = Robolectric.buildActivity(LWDoActionActivity.class,
                new Intent().putExtra(LWDoActionActivity.EXTRA_LIST, list)).setup().get();
        // Runs posted main-thread work so the countdown screen is ready before its pause button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        View pause = workout.findViewById(R.id.fab_pause);
        // Clicked twice; the assertions only need one recorded pause event.
        pause.performClick();
        pause.performClick();
        Robolectric.buildActivity(RecipesMainActivity.class).setup();

        assertTrue(sent("DoActions页面", "休息页面暂停"));
        assertTrue(sent("ExerciseAnalytics", "Pause"));
        // A screen-view hit named after the recipes activity must also carry the same id.
        assertTrue(Tracker.HITS.stream().anyMatch(h -> ID.equals(h.get("&tid")) && "screenview".equals(h.get("&t"))
                && "RecipesMainActivity".equals(h.get("&cd"))));
    }
}
