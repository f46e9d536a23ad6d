/*
 * Lazily created singleton. All three entry points write the event string to the log at info level
 * under the RECIPES tag.
 */
package com.zj.lib.recipes.util;

import android.util.Log;

/**
 * Breadcrumbs of the recipe screens' steps and taps, written to the log.
 */
public class RecipesAnalytics {

    private static RecipesAnalytics instance;

    /**
     * Synchronized so that two concurrent first calls still create only one instance.
     */
    public static synchronized RecipesAnalytics getInstance() {
        if (instance == null) {
            instance = new RecipesAnalytics();
        }
        return instance;
    }

    public void track(String event) {
        Log.i("RECIPES", event);
    }

    public void trackScreen(String event) {
        track(event);
    }

    public void log(String event) {
        track(event);
    }
}
