/*
 * Pairs a day identifier and display name with that day's meals, and persists a per-day done flag
 * through RecipesPrefs. The flag is not cached: isDone, setDone and toggleDone each go to prefs
 * with a key built from the day, so two instances for the same day share one flag.
 */
package com.zj.lib.recipes.progress;

import android.content.Context;

import com.zj.lib.recipes.model.Meal;
import com.zj.lib.recipes.prefs.RecipesPrefs;

import java.util.List;

/**
 * One day of the recipe plan, with its meals and a done flag kept in prefs.
 */
public class DayProgress {
    private final String day;
    private final String name;
    private final List<Meal> meals;

    public DayProgress(String day, String name, List<Meal> meals) {
        this.day = day;
        this.name = name;
        this.meals = meals;
    }

    public String getName() {
        return name;
    }

    /**
     * Defaults to false when the key was never written.
     */
    public boolean isDone(Context context) {
        return RecipesPrefs.getBoolean(context, getPrefKey(), false);
    }

    public void setDone(Context context, boolean done) {
        RecipesPrefs.setBoolean(context, getPrefKey(), done);
    }

    /**
     * Reads, then writes the inverted flag and returns the new value; e.g. stored false writes
     * true and returns true.
     */
    public boolean toggleDone(Context context) {
        final boolean done = !isDone(context);
        setDone(context, done);
        return done;
    }

    /**
     * The key depends only on day, e.g. day "3" gives "recipes_30days_day_3"; changing the prefix
     * means flags stored under the old keys are no longer read.
     */
    private String getPrefKey() {
        return "recipes_30days_day_" + getDay();
    }

    public String getDay() {
        return day;
    }

    public List<Meal> getMeals() {
        return meals;
    }
}
