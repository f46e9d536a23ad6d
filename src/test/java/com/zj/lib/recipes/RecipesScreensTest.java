/*
 * Drives the recipe screens end to end. The day list loads asynchronously, and opening a day
 * returns its position. Back on the day screen waits for the interstitial to close. The diet
 * dialog is shown only on the first opening. The vegetarian choice changes the shopping-list
 * groups, and checked items and the selected week survive reopening the shopping screen. Helpers
 * poll for background loading and force a layout so RecyclerView creates its view holders.
 */
package com.zj.lib.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.google.gson.reflect.TypeToken;
import com.zj.lib.recipes.adapter.RecipePagerAdapter;
import com.zj.lib.recipes.adapter.Recipes30DaysAdapter;
import com.zj.lib.recipes.ads.FullScreenAd;
import com.zj.lib.recipes.model.Day;
import com.zj.lib.recipes.prefs.RecipesPrefs;
import com.zj.lib.recipes.progress.DayProgress;
import com.zj.lib.recipes.util.JsonAssetLoader;

import loseweight.forwomen.workout.fitness.LWIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecipesScreensTest {

    @Test
    public void mainShowsThirtyDaysAndOpensADay() throws Exception {
        RecipesMainActivity main = Robolectric.buildActivity(RecipesMainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Recipes30DaysAdapter days = (Recipes30DaysAdapter) list.getAdapter();
        // Days load off the main thread: sleep and drain the looper up to 200 times, about two
        // seconds, until the adapter has data.
        for (int i = 0; i < 200 && days.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 0 is the shopping-list card, so day N sits at position N.
        assertEquals("Day 1", days.getDay(1).getName());
        assertEquals("Day 30", days.getDay(30).getName());
        // The main screen preloads the full-screen ad that the day screen shows later.
        assertTrue(FullScreenAd.getInstance().isAdLoaded(main));

        // Tapping day 1 starts the day screen for a result, passing its plan id as the string "1".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(RecipesDayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("extra_plan_id"));

        RecipesDayActivity day = Robolectric.buildActivity(RecipesDayActivity.class, intent).setup().get();
        RecyclerView meals = day.findViewById(R.id.recyclerView);
        // Four meals plus three fixed rows; with an empty meal list only the three fixed rows
        // remain.
        assertEquals(4 + 3, meals.getAdapter().getItemCount());
        // The finish button stores the day's done flag.
        day.findViewById(R.id.fab_finished).performClick();
        assertTrue(new DayProgress("1", "", null).isDone(day));
        // Back shows the interstitial loaded on the main screen; its close finishes the day.
        day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back shows the loaded ad instead of finishing, which consumes it. The screen only
        // finishes once the ad closes, and returns the day's position 1 as its result.
        assertFalse(day.isFinishing());
        assertFalse(FullScreenAd.getInstance().isAdLoaded(day));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(day.isFinishing());
        Robolectric.buildActivity(AdActivity.class, shadowOf(day).getNextStartedActivity()).setup().get().onBackPressed();
        assertTrue(day.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(day).getResultCode());
        assertEquals(1, shadowOf(day).getResultIntent().getIntExtra("extra_day_position", -1));
    }

    @Test
    public void homeOpensRecipesWhereTheDietChoiceShapesTheKeptShoppingList() throws Exception {
        LWIndexActivity home = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        // The recipes menu item starts the recipes screen and finishes the home screen.
        shadowOf(home).clickMenuItem(R.id.lw_menu_recipes);
        assertTrue(home.isFinishing());
        Intent open = shadowOf(home).getNextStartedActivity();
        RecipesMainActivity main = Robolectric.buildActivity(RecipesMainActivity.class, open).setup().get();
        // The first opening shows the diet dialog; row 1 selects the vegetarian diet, and Done
        // stores the choice and closes the dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        holderAt((RecyclerView) dialog.findViewById(R.id.recyclerView), 1).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        assertTrue(RecipesPrefs.isVegetarian(main));
        assertFalse(dialog.isShowing());
        // Opening again shows no new dialog, so the latest one is still the first.
        Robolectric.buildActivity(RecipesMainActivity.class, open).setup();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        RecyclerView days = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < 200 && ((Recipes30DaysAdapter) days.getAdapter()).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The shopping-list card is in the row at position 0 of the day list.
        holderAt(days, 0).findViewById(R.id.card_shopping_list).performClick();
        Intent shopping = shadowOf(main).getNextStartedActivity();
        RecyclerView week1 = shoppingWeek(shopping, 0);
        // Vegetarian: no meat group, the vegetarian-only tofu is listed.
        assertEquals(1 + 5, week1.getAdapter().getItemCount());
        ViewGroup vegetables = holderAt(week1, 1).findViewById(R.id.descriptions);
        // The vegetarian vegetables group has three entries; tapping a row ticks its checkbox.
        assertEquals(3, vegetables.getChildCount());
        vegetables.getChildAt(1).performClick();
        assertTrue(((CheckBox) vegetables.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        ((TabLayout) week1.getRootView().findViewById(R.id.sliding_tabs)).getTabAt(2).select();

        // Reopening the shopping screen must restore the week tab selected before, index 2.
        RecyclerView again = shoppingWeek(shopping, 0);
        assertEquals(2, ((ViewPager) again.getRootView().findViewById(R.id.viewpager)).getCurrentItem());
        // Switching to the standard diet adds the meat group, so the list grows to 1 + 6 rows. The
        // vegetables move to position 2 with two entries, and the tick given earlier is kept.
        holderAt(again, 0).findViewById(R.id.text_standard_diet).performClick();
        assertFalse(RecipesPrefs.isVegetarian(main));
        assertEquals(1 + 6, again.getAdapter().getItemCount());
        vegetables = holderAt(again, 2).findViewById(R.id.descriptions);
        assertEquals(2, vegetables.getChildCount());
        assertTrue(((CheckBox) vegetables.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void listsShorterThanUsualBindEveryRow() {
        // Even with no meals, the three fixed rows exist, and binding row 1 must not fail.
        RecipesDayActivity day = Robolectric.buildActivity(RecipesDayActivity.class, new Intent()
                .putExtra("extra_plan_id", "1").putExtra("extra_meals", "[]")).setup().get();
        RecyclerView list = day.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        holderAt(list, 1);

        // With only two days, position 0 is the shopping-list card and position 2 shows "Day 2".
        Recipes30DaysAdapter days = new Recipes30DaysAdapter(day, null, null);
        days.addDays(JsonAssetLoader.<List<Day>>loadJsonFromAssets(day, "recipes", new TypeToken<List<Day>>() {
        }.getType()).subList(0, 2));
        list.setAdapter(days);
        assertEquals("Day 2", ((TextView) holderAt(list, 2).findViewById(R.id.text_day)).getText().toString());
    }

    /**
     * Opens the weekly shopping screen and polls until its pager adapter is set. It expects four
     * weeks and returns the list inside the given week's page.
     */
    private static RecyclerView shoppingWeek(Intent intent, int week) throws InterruptedException {
        RecipesWeeklyShoppingListActivity shop = Robolectric.buildActivity(RecipesWeeklyShoppingListActivity.class,
                intent).setup().get();
        ViewPager pager = shop.findViewById(R.id.viewpager);
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, pager.getAdapter().getCount());
        return ((RecipePagerAdapter) pager.getAdapter()).getItem(week).getView().findViewById(R.id.recyclerView);
    }

    /**
     * RecyclerView only creates holders after layout, so the list is measured and laid out at 1080
     * x 5000 first. Otherwise the holder lookup would find nothing.
     */
    private static View holderAt(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
