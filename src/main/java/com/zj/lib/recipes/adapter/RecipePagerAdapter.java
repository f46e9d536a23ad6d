/*
 * Holds one weekly shopping-list fragment per added week, with the week string as its tab title.
 * fragments and titles grow and shrink together, so a position indexes both. Neither addPage nor
 * clearPages notifies the pager, so the caller must do it after changing pages.
 */
package com.zj.lib.recipes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zj.lib.recipes.model.detail.WeekShoppingList;
import com.zj.lib.recipes.fragment.RecipesWeeklyShoppingListFragment;

import java.util.ArrayList;
import java.util.List;

public class RecipePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public RecipePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addPage(WeekShoppingList weekly, boolean isLastSelected) {
        // A null week adds no page, which keeps both lists the same length.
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
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
