/*
 * Shows the thirty-day recipe plan as a three-column grid under a full-width header, loading the
 * day list from assets off the main thread. setupList wires the swipe layout, grid, spacing and
 * adapter. On the first creation it shows the spinner and calls loadDataAsync, which parses the
 * "recipes" asset on a background thread and hands the days to the adapter on the UI thread.
 * Tapping a day opens the day screen for a result; a returned day position makes the adapter
 * refresh that day. Because the adapter field outlives the view, later setupList calls reuse the
 * loaded data instead of loading again.
 */
package com.zj.lib.recipes.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zj.lib.recipes.R;
import com.zj.lib.recipes.RecipesConfig;
import com.zj.lib.recipes.RecipesDayActivity;
import com.zj.lib.recipes.RecipesWeeklyShoppingListActivity;
import com.zj.lib.recipes.adapter.Recipes30DaysAdapter;
import com.zj.lib.recipes.adapter.holder.DayHolder;
import com.zj.lib.recipes.adapter.holder.ShoppingListHolder;
import com.zj.lib.recipes.model.Day;
import com.zj.lib.recipes.progress.DayProgress;
import com.zj.lib.recipes.util.AnalyticsTracker;
import com.zj.lib.recipes.util.JsonAssetLoader;
import com.zj.lib.recipes.util.LocaleHelper;
import com.zj.lib.recipes.util.RecipesAnalytics;
import com.zj.lib.recipes.view.NoInternetConnectionView;

import java.util.List;

public class RecipesThirtyDaysFragment extends BaseRecipesFragment implements DayHolder.OnDayClickListener,
        ShoppingListHolder.OnShoppingListClickListener {

    /**
     * Captured in onAttach and again in onCreateView. The loading thread posts back through it,
     * and it starts the other screens.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Recipes30DaysAdapter adapter;
    private NoInternetConnectionView emptyView;

    public static RecipesThirtyDaysFragment newInstance() {
        return new RecipesThirtyDaysFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Refreshes the activity reference, because the fragment's views are built against the
        // activity it is currently in.
        activity = getActivity();
        // Inflated without a parent, so any layout params on the root view are not applied; the
        // framework attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_recipes_video_list, null);
        bindViews(view);
        initCustomViews();
        setupList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void bindViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (NoInternetConnectionView) view.findViewById(R.id.emptyView);
    }

    private void initCustomViews() {
    }

    private void setupList() {
        emptyView.setVisibility(View.GONE);

        // SwipeRefreshLayout
        refreshLayout.setColorSchemeResources(R.color.recipes_refresh_indicator_color);
        // Pull-to-refresh reloads the assets. It is enabled only before a load completes or while
        // the adapter is empty.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataAsync();
            }
        });

        // RecyclerView
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        // Position 0 is the header and spans all three columns; every other item fills one cell,
        // so the days fill rows of three below it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 3;
                }

                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes don't change its own size, so it can skip a
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // In order, the arguments are: header gap, outer edge spacing, inner edge spacing, middle
        // spacing, and bottom spacing. They are used by GridSpacingItemDecoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen
                        .recipes_30days_vertical_space_between_header_and_item),
                getResources().getDimensionPixelSize(R.dimen.recipes_30days_item_edge_spacing),
                getResources().getDimensionPixelSize(R.dimen.recipes_30days_item_horizontal_spacing_sides),
                getResources().getDimensionPixelSize(R.dimen.recipes_30days_item_horizontal_spacing_middle),
                getResources().getDimensionPixelSize(R.dimen.recipes_30days_item_vertical_spacing)));

        // True only when this fragment instance has no adapter yet; a recreated view reuses the
        // existing adapter and its days.
        boolean isFirstTime = false;

        // The adapter receives this fragment twice, once as the day-click listener and once as the
        // shopping-list listener.
        if (adapter == null) {
            adapter = new Recipes30DaysAdapter(activity, this, this);
            isFirstTime = true;
        }

        // Set adapter
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        // On the first load, both the list and the empty view stay hidden behind the spinner until
        // loadDataAsync posts its result.
        if (isFirstTime) { // First time
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(true);
            refreshLayout.setEnabled(true);

            loadDataAsync();
        } else {
            // Disable pull to refresh
            if (!adapter.isEmpty()) {
                // With data already present, pull-to-refresh is turned off. With none, it stays
                // enabled so the user can retry.
                refreshLayout.setEnabled(false);
            }

            // Only the reuse path needs this; the first-load path sets visibility when the data
            // arrives.
            updateEmptyState();
        }
    }

    @Override
    public void onItemClick(int dayId) {
        // dayId is used both as the position extra sent to the day screen and as the key for
        // adapter.getDay.
        AnalyticsTracker.logEvent(activity, "食谱入口页", "点击Day", "" + dayId);
        RecipesAnalytics.getInstance().log("食谱入口页-点击Day");

        Intent intent = new Intent(activity, RecipesDayActivity.class);
        intent.putExtra("extra_day_position", dayId);

        // The plan id, title and meals sent to the day screen all come from this entry.
        DayProgress dayProgress = adapter.getDay(dayId);
        intent.putExtra("extra_plan_id", dayProgress.getDay());
        intent.putExtra("extra_title", dayProgress.getName());
        // Meals travel as a Gson JSON string so they fit in the Intent extras.
        intent.putExtra("extra_meals", new Gson().toJson(dayProgress.getMeals()));
        // Request code 10010 is matched in onActivityResult below.
        startActivityForResult(intent, 10010);

        // startTransitionRes holds the enter and exit animation resources, in that order, and is
        // applied right after the start. A null value keeps the default transition.
        if (RecipesConfig.startTransitionRes != null) {
            activity.overridePendingTransition(RecipesConfig.startTransitionRes[0], RecipesConfig
                    .startTransitionRes[1]);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data, with an adapter present, triggers a refresh.
        if (requestCode == 10010 && resultCode == Activity.RESULT_OK
                && data != null && adapter != null) {
            // -1 means the day screen sent no position, so nothing is refreshed.
            int pos = data.getIntExtra("extra_day_position", -1);
            if (pos != -1) {
                adapter.notifyDayChanged(pos);
            }
        }
        // super runs after local handling, so nested fragments still receive the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShoppingListClick() {
        AnalyticsTracker.logEvent(activity, "食谱入口页", "点击ShoppingList入口", "");
        RecipesAnalytics.getInstance().log("食谱入口页-点击ShoppingList入口");

        Intent intent = new Intent(activity, RecipesWeeklyShoppingListActivity.class);
        // Started from the activity rather than the fragment, so no result comes back to this
        // fragment.
        activity.startActivity(intent);

        if (RecipesConfig.startTransitionRes != null) {
            activity.overridePendingTransition(RecipesConfig.startTransitionRes[0], RecipesConfig.startTransitionRes[1]);
        }
    }

    @Override
    protected String getScreenName() {
        return "食谱入口页";
    }

    /**
     * Parsing runs on a new thread each call, and every UI change is posted back through
     * runOnUiThread. Each call adds the loaded days to the adapter again.
     */
    private void loadDataAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Day> days = loadRecipesFromCache();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The configured app locale is reapplied on the UI thread before the days
                        // reach the adapter.
                        LocaleHelper.setAppLocale(activity, RecipesConfig.getLocale(activity));
                        // Pull-to-refresh is disabled right after the days are added, which
                        // prevents a second load from the swipe gesture.
                        adapter.addDays(days);
                        refreshLayout.setEnabled(false);
                        refreshLayout.setRefreshing(false);
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows exactly one of the list and the empty view, depending on whether the adapter has data.
     */
    private void updateEmptyState() {
        if (adapter.isEmpty()) { // No data, display the empty view.
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    // Load recipes list
    private List<Day> loadRecipesFromCache() {
        // The TypeToken carries the generic List<Day> type into the loader, so the returned list
        // matches what is parsed.
        return JsonAssetLoader.loadJsonFromAssets(activity, "recipes", new TypeToken<List<Day>>() {
        }.getType());
    }

    /**
     * Insets the grid cells below the header so that the first and last columns mirror each other
     * and the first row gets extra top space.
     */
    private static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int headerSpacing; // Top spacing of the first row below the header
        private final int leftEdgeSpacing; // Outer spacing of the edge columns
        private final int rightEdgeSpacing; // Inner spacing of the edge columns
        private final int middleSpacing; // Horizontal spacing of the middle columns
        private final int bottomSpacing; // Bottom vertical spacing

        public GridSpacingItemDecoration(int headerSpacing, int leftEdgeSpacing, int rightEdgeSpacing, int
                middleSpacing, int bottomSpacing) {
            this.headerSpacing = headerSpacing;
            this.leftEdgeSpacing = leftEdgeSpacing;
            this.rightEdgeSpacing = rightEdgeSpacing;
            this.middleSpacing = middleSpacing;
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The header at position 0 gets no offsets.
            int position = parent.getChildLayoutPosition(view);
            if (position == 0) {
                return;
            }

            // Shifts the index so it counts day cells from 0. For example, adapter position 4
            // becomes cell 3, which is column 0 of the second row.
            position -= 1;

            parent.getAdapter().getItemViewType(position);

            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();

            outRect.bottom = bottomSpacing;
            // Cells 0 to spanCount-1, the first row under the header, also get the header gap on
            // top.
            if (position < spanCount) {
                outRect.top = headerSpacing;
            }

            // With 3 columns, column 0 gets the outer edge spacing on its left and the inner edge
            // spacing on its right. Column 2 gets the same values swapped. Column 1 gets middle
            // spacing on both sides. For example, adapter position 3 is cell 2:
            // left=rightEdgeSpacing, right=leftEdgeSpacing, top=headerSpacing.
            int spanIndex = position % spanCount;
            if (spanIndex == 0) {
                outRect.left = leftEdgeSpacing;
                outRect.right = rightEdgeSpacing;
            } else if (spanIndex == spanCount - 1) {
                outRect.left = rightEdgeSpacing;
                outRect.right = leftEdgeSpacing;
            } else {
                outRect.left = middleSpacing;
                outRect.right = middleSpacing;
            }
        }
    }
}
