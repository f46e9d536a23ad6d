/*
 * Checks the recipe assets and the per-day progress flags. The JSON assets are parsed into thirty
 * days plus weekly shopping lists. Done flags are read through separate DayProgress instances, so
 * they must be stored, not held in memory. Opening recipes the first time carries an older stored
 * flag over to the day-progress flag, and a second opening does not redo it.
 */
package com.zj.lib.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zj.lib.recipes.model.Day;
import com.zj.lib.recipes.model.detail.WeekShoppingList;
import com.zj.lib.recipes.prefs.RecipesPrefs;
import com.zj.lib.recipes.progress.DayProgress;
import com.zj.lib.recipes.util.JsonAssetLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecipesDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void assetsHoldThirtyDaysAndTheWeeks() {
        // The anonymous TypeToken subclass keeps the generic List<Day> type for Gson.
        List<Day> days = JsonAssetLoader.loadJsonFromAssets(context, "recipes", new TypeToken<List<Day>>() {
        }.getType());
        assertEquals(30, days.size());
        for (int i = 0; i < 30; i++) {
            // Days are named "1" to "30" in file order, and each has at least one meal.
            assertEquals(String.valueOf(i + 1), days.get(i).getDay());
            assertFalse(days.get(i).getMeals().isEmpty());
        }
        List<WeekShoppingList> weeks = JsonAssetLoader.loadJsonFromAssets(context, "recipes_shopping_list",
                new TypeToken<List<WeekShoppingList>>() {
                }.getType());
        assertFalse(weeks.isEmpty());
        assertFalse(weeks.get(0).getShoppingList().get(0).getIngredients().isEmpty());
    }

    @Test
    public void dayProgressIsKeptPerDay() {
        // toggleDone returns the new state. Fresh instances with the same id read it back, so it
        // is stored per day id.
        assertTrue(new DayProgress("3", "Day 3", null).toggleDone(context));
        assertTrue(new DayProgress("3", "Day 3", null).isDone(context));
        assertFalse(new DayProgress("4", "Day 4", null).isDone(context));
        assertFalse(new DayProgress("3", "Day 3", null).toggleDone(context));
        assertFalse(new DayProgress("3", "Day 3", null).isDone(context));
    }

    @Test
    public void firstOpeningMovesOldDayFlagsOnce() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An older-style flag is stored before the first opening.
        RecipesPrefs.setBoolean(caller, "recipes_30days_day_8", true);
        RecipesConfig.openRecipes(caller);
        assertEquals(RecipesMainActivity.class.getName(),
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        // After the first opening, this shows as day "3" being done.
        assertTrue(new DayProgress("3", "", null).isDone(caller));
        new DayProgress("3", "", null).setDone(caller, false);
        // Opening again must not redo the carry-over, so the cleared flag stays false.
        RecipesConfig.openRecipes(caller);
        assertFalse(new DayProgress("3", "", null).isDone(caller));
    }
}
