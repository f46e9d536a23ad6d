/*
 * Shows one week's shopping list in a vertical list with pull-to-refresh turned off. newInstance
 * stores the WeekShoppingList as JSON in the arguments, onCreate parses it back, and setupList
 * builds a ShoppingListAdapter with the week's key and gives it the shopping list. refreshData
 * passes a diet change on to that adapter, but only once the fragment is attached and its list is
 * set up.
 */
package com.zj.lib.recipes.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zj.lib.recipes.R;
import com.zj.lib.recipes.adapter.ShoppingListAdapter;
import com.zj.lib.recipes.model.detail.WeekShoppingList;

public class RecipesWeeklyShoppingListFragment extends BaseRecipesFragment {

    private Activity activity;
    /**
     * Key for the JSON copy of the week in the arguments bundle.
     */
    private static final String ARG_RECIPES_WEEKLY_DATA = "ARG_RECIPES_WEEKLY_DATA";
    private WeekShoppingList weeklyData;
    RecyclerView recyclerView;
    private ShoppingListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static Fragment newInstance(WeekShoppingList recipesWeeklyList) {
        // Stored as a JSON string so the data fits in a Bundle; fragment arguments are kept when
        // the framework recreates the fragment.
        String json = new Gson().toJson(recipesWeeklyList);
        Bundle args = new Bundle();
        args.putString(ARG_RECIPES_WEEKLY_DATA, json);
        RecipesWeeklyShoppingListFragment fragment = new RecipesWeeklyShoppingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the week back from the JSON that newInstance stored. This runs before
        // onCreateView, where setupList reads weeklyData.
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_RECIPES_WEEKLY_DATA);
            Gson gson = new Gson();
            weeklyData = gson.fromJson(json, WeekShoppingList.class);
        }
    }

    @Override
    protected String getScreenName() {
        return "RecipesWeeklyShoppingListFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // Reuses the video-list layout, but only its RecyclerView and SwipeRefreshLayout are bound
        // here.
        View view = inflater.inflate(R.layout.fragment_recipes_video_list, null);
        bindViews(view);
        initHeader();
        setupList();
        return view;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }

    private void initHeader() {

    }

    private void setupList() {
        // Disable pull to refresh
        refreshLayout.setEnabled(false);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DaySpacingItemDecoration(activity.getResources()
                .getDimensionPixelSize(R.dimen.recipes_day_item_left_spacing),
                activity.getResources().getDimensionPixelSize(R.dimen.recipes_day_item_right_spacing),
                activity.getResources().getDimensionPixelSize(R.dimen.recipes_day_item_vertical_spacing)));

        // The adapter gets the week's key now; its rows come from setItems after it is attached to
        // the list.
        adapter = new ShoppingListAdapter(activity, null, weeklyData.getKey());

        // Set recyclerView & adapter
        recyclerView.setAdapter(adapter);
        // The rows come from the week's shopping list, which was parsed in onCreate.
        adapter.setItems(weeklyData.getShoppingList());
    }

    /**
     * Gives the shopping-list rows side insets and bottom spacing, except rows of one view type,
     * which are drawn edge to edge.
     */
    private static class DaySpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int leftSpacing;
        private final int rightSpacing;
        private final int verticalSpacing;

        DaySpacingItemDecoration(int leftSpacing, int rightSpacing, int verticalSpacing) {
            this.leftSpacing = leftSpacing;
            this.rightSpacing = rightSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            // Every type other than 3 gets left, right and bottom offsets but no top offset, so
            // the gap between rows is verticalSpacing once.
            int itemViewType = parent.getAdapter().getItemViewType(position);

            // View type 3 gets no spacing
            if (itemViewType == 3) {
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.left = 0;
                outRect.right = 0;
            } else {
                outRect.left = leftSpacing;
                outRect.right = rightSpacing;
                outRect.bottom = verticalSpacing;
            }
        }
    }

    /**
     * May be called before the view exists or after detach. adapter stays null until setupList
     * runs, so every check is needed before forwarding the diet change.
     */
    public void refreshData() {
        if (isAdded() && activity != null && adapter != null) {
            adapter.onDietChanged();
        }
    }
}
