package com.zj.lib.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.zj.lib.recipes.adapter.Recipes30DaysAdapter;
import com.zj.lib.recipes.ads.FullScreenAd;
import com.zj.lib.recipes.progress.DayProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RecipesScreensTest {

    @Test
    public void mainShowsThirtyDaysAndOpensADay() throws Exception {
        RecipesMainActivity main = Robolectric.buildActivity(RecipesMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Recipes30DaysAdapter days = (Recipes30DaysAdapter) list.getAdapter();
        for (int i = 0; i < 200 && days.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Day 1", days.getDay(1).getName());
        assertEquals("Day 30", days.getDay(30).getName());
        assertTrue(FullScreenAd.getInstance().isAdLoaded(main));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(RecipesDayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("extra_plan_id"));

        RecipesDayActivity day = Robolectric.buildActivity(RecipesDayActivity.class, intent).setup().get();
        RecyclerView meals = day.findViewById(R.id.recyclerView);
        assertEquals(4 + 3, meals.getAdapter().getItemCount());
        day.findViewById(R.id.fab_finished).performClick();
        assertTrue(new DayProgress("1", "", null).isDone(day));
        // Back shows the interstitial loaded on the main screen; its close finishes the day.
        day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(day.isFinishing());
        assertFalse(FullScreenAd.getInstance().isAdLoaded(day));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(day.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(day).getResultCode());
        assertEquals(1, shadowOf(day).getResultIntent().getIntExtra("extra_day_position", -1));
    }
}
