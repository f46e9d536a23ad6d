/*
 * Shows the weekly shopping lists as scrollable tabs over a ViewPager, one page per week.
 * initViews shows a progress view and starts a background thread that parses the
 * "recipes_shopping_list" JSON asset into a list of WeekShoppingList. It then moves back to the UI
 * thread to hide the progress view and build the pages. The selected tab index is saved to prefs
 * on every tab selection and restored when the pages are built. Back, from the key or the home
 * button, logs the event and finishes with the configured transition.
 */
package com.zj.lib.recipes;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zj.lib.recipes.adapter.RecipePagerAdapter;
import com.zj.lib.recipes.fragment.RecipesWeeklyShoppingListFragment;
import com.zj.lib.recipes.model.detail.WeekShoppingList;
import com.zj.lib.recipes.prefs.RecipesPrefs;
import com.zj.lib.recipes.util.AnalyticsTracker;
import com.zj.lib.recipes.util.JsonAssetLoader;
import com.zj.lib.recipes.util.RecipesAnalytics;
import com.zj.lib.recipes.view.TabLayoutHelper;

import java.lang.reflect.Type;
import java.util.List;

public class RecipesWeeklyShoppingListActivity extends ToolbarActivity {

    private View progressView;
    TabLayout tabLayout;
    private ViewPager viewPager;
    private RecipePagerAdapter shoppingPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initData();
        initListeners();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) this.findViewById(R.id.sliding_tabs);

        progressView = this.findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);

        loadShoppingList();

    }

    // 在后台线程读取购物清单数据
    private void loadShoppingList() {
        // Parsing runs off the main thread, and the views are touched only inside runOnUiThread,
        // because views may be changed only on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Type beanType = new TypeToken<List<WeekShoppingList>>() {
                }.getType();
                // The result may be null or empty; setupTabs then builds nothing, and the user
                // sees an empty screen with the progress view hidden.
                final List<WeekShoppingList> weeks = JsonAssetLoader.loadJsonFromAssets(RecipesWeeklyShoppingListActivity.this, "recipes_shopping_list", beanType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.GONE);
                        setupTabs(weeks);
                    }
                });
            }
        }).start();
    }

    private void setupTabs(List<WeekShoppingList> weeks) {
        if (weeks != null && weeks.size() > 0) {

            // The pager keeps one page on each side by default, so the limit is raised only when
            // there are more than two weeks. For example, with 4 weeks the limit becomes 3 and
            // every page stays alive.
            if (weeks.size() - 1 > 1) {
                viewPager.setOffscreenPageLimit(weeks.size() - 1);
            }

            if (shoppingPagerAdapter == null) {
                shoppingPagerAdapter = new RecipePagerAdapter(getSupportFragmentManager());
            }

            // Pages are cleared first so that calling this again with the same adapter does not
            // add duplicate pages.
            shoppingPagerAdapter.clearPages();
            // Index of the last tab the user selected, defaulting to the first week.
            int currpos = RecipesPrefs.getInt(this, "recipes_weekly_last_selected_tab_index", 0);

            int pos = 0;
            for (WeekShoppingList weekShoppingList : weeks) {

                // 标记上次选中的tab
                if (currpos == pos) {
                    // The remembered week is added with true and every other week with false.
                    shoppingPagerAdapter.addPage(weekShoppingList, true);
                } else {
                    shoppingPagerAdapter.addPage(weekShoppingList, false);
                }

                pos++;
            }
            viewPager.setAdapter(shoppingPagerAdapter);

            // 设置购物清单停留的最后一个
            if (currpos < shoppingPagerAdapter.getCount()) {
                viewPager.setCurrentItem(currpos);
            }


            // The listener set below replaces the one installed here. It extends
            // ViewPagerOnTabSelectedListener and calls super, so a tab tap still moves the pager.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            TabLayoutHelper h = new TabLayoutHelper(tabLayout, viewPager);
            h.setEnabled(true);
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    // The cast assumes every page the adapter returns is a
                    // RecipesWeeklyShoppingListFragment. Fragments that are not attached are
                    // skipped instead of refreshed.
                    Fragment fragment = shoppingPagerAdapter.getItem(tab.getPosition());
                    if (fragment != null && fragment.isAdded()) {
                        ((RecipesWeeklyShoppingListFragment) fragment).refreshData();
                    }
                    AnalyticsTracker.logEvent(RecipesWeeklyShoppingListActivity.this, "食谱-WeeklyShoppingListTab界面", "切换tab", String.valueOf(tab.getPosition()));
                    RecipesAnalytics.getInstance().track("食谱-WeeklyShoppingListTab界面-切换tab");
                    // Saved on every selection, including the one made when the tabs are first set
                    // up, so setupTabs can restore it next time.
                    RecipesPrefs.setInt(RecipesWeeklyShoppingListActivity.this, "recipes_weekly_last_selected_tab_index", tab.getPosition());
                }
            });
            Log.e("RECIPES", "initTabs");
        }

    }


    private void initData() {
    }

    private void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipes_shopping_list;
    }

    @Override
    protected void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.recipes_shopping_list));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected String getScreenName() {
        return "食谱-WeeklyShoppingListTab界面";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        //noinspection SimplifiableIfStatement
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }


        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // goBack finishes the activity, but the key is not consumed, so the default back handling
        // from super also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        AnalyticsTracker.logEvent(this, "食谱-WeeklyShoppingListTab界面", "点击返回", "");
        RecipesAnalytics.getInstance().track("食谱-WeeklyShoppingListTab界面-点击返回");
        // The transition is overridden right after finish(), which is when
        // overridePendingTransition takes effect.
        finish();
        if (RecipesConfig.finishTransitionRes != null) {
            this.overridePendingTransition(RecipesConfig.finishTransitionRes[0], RecipesConfig.finishTransitionRes[1]);
        }
    }

}
