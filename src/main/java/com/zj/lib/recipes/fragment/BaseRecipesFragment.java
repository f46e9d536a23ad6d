/*
 * Logs onCreate, onResume, onPause and onDestroy of each recipes fragment to the recipes analytics
 * log, tagged with the subclass's screen name.
 */
package com.zj.lib.recipes.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zj.lib.recipes.util.RecipesAnalytics;

public abstract class BaseRecipesFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecipesAnalytics.getInstance().log(getScreenName() + "-onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecipesAnalytics.getInstance().log(getScreenName() + "-onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        RecipesAnalytics.getInstance().log(getScreenName() + "-onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        RecipesAnalytics.getInstance().log(getScreenName() + "-onPause");
    }

    /**
     * Called from onCreate onward, so it can't rely on the fragment's views; both subclasses
     * return a constant.
     */
    protected abstract String getScreenName();
}
