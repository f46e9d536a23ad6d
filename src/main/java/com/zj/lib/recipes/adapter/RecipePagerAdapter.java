package com.zj.lib.recipes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.t;
import android.support.v4.app.w;

import com.zj.lib.recipes.model.detail.WeekShoppingList;
import com.zj.lib.recipes.fragment.RecipesWeeklyShoppingListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and titles stay in step: addPage adds to both or neither, and clearPages empties both, so
 * a position indexes the same week in each.
 */
public class RecipePagerAdapter extends w {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public RecipePagerAdapter(t fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    /**
     * A null week is ignored.
     */
    public void addPage(WeekShoppingList weekly, boolean isAfterThisWeek) {
        if (weekly != null) {
            fragments.add(RecipesWeeklyShoppingListFragment
                    .newInstance(weekly));
            titles.add(weekly.getWeek());
        }
    }

    public void clearPages() {
        fragments.clear();
        titles.clear();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}
