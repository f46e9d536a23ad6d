/*
 * Shows the meals of one day of a recipe plan, passed in as intent extras, and lets the user mark
 * the day done with a floating button. DayProgress stores the done state. The state at opening is
 * kept, so finishing returns RESULT_OK with the day position only when it changed, and
 * RESULT_CANCELED otherwise. Back and Up presses first try to show a full-screen ad whose
 * dismissal finishes the screen through the same path. When RecipesConfig enables it, an ad view
 * is loaded into a container the adapter receives, and marking the day done shows a short dialog
 * that closes itself after two seconds.
 */
package com.zj.lib.recipes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zj.lib.recipes.adapter.DayAdapter;
import com.zj.lib.recipes.ads.FullScreenAd;
import com.zj.lib.recipes.ads.InterstitialAdManager.AdDismissListener;
import com.zj.lib.recipes.model.Meal;
import com.zj.lib.recipes.progress.DayProgress;
import com.zj.lib.recipes.util.AdHelper;
import com.zj.lib.recipes.util.AnalyticsTracker;
import com.zj.lib.recipes.util.RecipesAnalytics;
import com.zj.lib.recipes.view.NoInternetConnectionView;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.callback.AdCallback;
import com.obrobex.baseadlib.ads.manager.AdManager2;

import java.util.List;

public class RecipesDayActivity extends ToolbarActivity {

    private RecyclerView recyclerView;
    private DayAdapter mealsAdapter;
    private NoInternetConnectionView emptyView;

    private DayProgress dayPlan;
    private int dayPosition = 0;
    /**
     * The done state read when the screen opened, compared on exit to decide the result.
     */
    private boolean initialState = false;
    /**
     * Kept so onDestroy can clear exactly the listener this screen registered with the shared
     * FullScreenAd.
     */
    private AdDismissListener dismissListener;

    // fab
    private FloatingActionButton fab;
    // swipeRefresh
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Created while the activity is constructed on the main thread, so hideRunnable runs there.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recipes_day;
    }

    @Override
    protected String getScreenName() {
        return "食谱Day详情页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing position counts as 0 and passes. Only a non-negative position fills dayPlan,
        // which setupViews and every later step read.
        if (getIntent() != null && getIntent().getIntExtra("extra_day_position", 0) >= 0) {
            dayPosition = getIntent().getIntExtra("extra_day_position", 0);
            String title = getIntent().getStringExtra("extra_title");
            Gson gson = new Gson();
            String mealsJson = getIntent().getStringExtra("extra_meals");
            // The meals arrive as a JSON list and are rebuilt into Meal objects with Gson.
            List<Meal> meals = gson.fromJson(mealsJson, new TypeToken<List<Meal>>() {
            }.getType());
            String planId = getIntent().getStringExtra("extra_plan_id");
            dayPlan = new DayProgress(planId, title, meals);
            initialState = dayPlan.isDone(this);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }

        FullScreenAd.getInstance()
                .setListener(dismissListener = new AdDismissListener() {
                    @Override
                    public void onAdDismissed() {
                        finishWithResult();
                    }
                });
        // The container is created before initAdapter because the adapter is given it, and the
        // views are found before setupViews uses them.
        createContainer();
        findViews();
        initAdapter();
        setupViews();
    }

    /**
     * Holds the loaded ad view; the adapter receives it at construction and onAdLoaded fills it
     * later.
     */
    private LinearLayout container;
    private AdManager2 adManager;

    /**
     * Turns on the Up arrow, whose press onOptionsItemSelected routes to handleBackPress.
     */
    @Override
    protected void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    private void findViews() {
        fab = (FloatingActionButton) findViewById(R.id.fab_finished);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (NoInternetConnectionView) findViewById(R.id.emptyView);
    }

    private void initAdapter() {
        mealsAdapter = new DayAdapter(this,container);
    }

    private void setupViews() {
        // The button stays hidden until loadMeals finds meals.
        fab.setVisibility(View.INVISIBLE);
        updateFabColor(dayPlan.isDone(this));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.logEvent(RecipesDayActivity.this, "食谱Day详情页", "点击Fab", dayPosition + "");
                RecipesAnalytics.getInstance().trackScreen("食谱Day详情页-点击Fab" + dayPosition);
                // The dialog appears only when the day goes from not done to done; unmarking it
                // toggles without a dialog.
                if (!dayPlan.isDone(RecipesDayActivity.this)){
                    showFinishedDialog();
                }
                boolean done = dayPlan.toggleDone(RecipesDayActivity.this);
                updateFabColor(done);
            }
        });

        emptyView.setVisibility(View.GONE);
        swipeRefresh.setColorSchemeResources(R.color.recipes_refresh_indicator_color);
        // loadMeals disables the layout at its end, so the pull gesture is off once the first load
        // has run.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMeals();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.recipes_day_item_left_spacing),
                getResources().getDimensionPixelSize(R.dimen.recipes_day_item_right_spacing),
                getResources().getDimensionPixelSize(R.dimen.recipes_day_item_vertical_spacing)));
        recyclerView.setAdapter(mealsAdapter);
        // The spinner shows until loadMeals, called right after, stops it.
        swipeRefresh.setRefreshing(true);

        loadMeals();
    }

    private void updateFabColor(boolean checked) {
        if (checked) {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.recipes_day_fab_checked)));
        } else {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.recipes_day_fab_unchecked)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // The Up arrow takes the same ad-first path as the back key.
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();

            res = true;
        } else {

            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled by handleBackPress alone, so the screen stays while a shown ad is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackPress() {
        // A back press first shows the loaded full-screen ad, whose dismissal finishes the
        // activity. Only when none was shown does the activity finish here.
        boolean handled = FullScreenAd.getInstance().show();
        if (!handled) {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        AnalyticsTracker.logEvent(RecipesDayActivity.this, "食谱Day详情页", "点击返回", "");
        RecipesAnalytics.getInstance().trackScreen("食谱Day详情页-点击返回");
        // RESULT_OK with the position is set only when the done state differs from the one at
        // opening, so toggling twice returns RESULT_CANCELED.
        if (initialState != dayPlan.isDone(this)) {
            Intent intent = new Intent();
            intent.putExtra("extra_day_position", dayPosition);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        // The array holds the enter animation at index 0 and the exit animation at index 1.
        if (RecipesConfig.finishTransitionRes != null) {
            overridePendingTransition(RecipesConfig.finishTransitionRes[0], RecipesConfig.finishTransitionRes[1]);
        }
    }

    private void loadMeals() {
        // With null meals the list stays empty and the button stays hidden, but the refresh state
        // below is still reset.
        if (dayPlan.getMeals() != null) {
            mealsAdapter.setItems(dayPlan.getMeals());
            fab.setVisibility(View.VISIBLE);

            if (RecipesConfig.funnyAdEnabled){
                AdLoader adLoader = new AdLoader(new AdCallback(){
                    @Override
                    public void onAdLoaded(Context context, View view) {
                        // Each loaded ad view replaces whatever the container held.
                        if (view!=null && container != null){
                            container.removeAllViews();
                            container.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            container.addView(view);
                        }
                    }

                    @Override
                    public void onAdError(Context context, AdError adError) {

                    }

                    @Override
                    public void onAdClicked(Context context) {

                    }
                });
                adManager = new AdManager2(RecipesDayActivity.this, AdHelper.loadDayAd(RecipesDayActivity.this,adLoader));
            }
        }
        // Disabling the layout stops further pull-to-refresh gestures after this load.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }


    AlertDialog dialog;
    private void showFinishedDialog() {
        // Any pending auto-hide and any open dialog are cleared first, so only one dialog exists
        // and an old timer cannot close the new one.
        handler.removeCallbacks(hideRunnable);
        dismissDialog();
        dialog = new AlertDialog.Builder(this, R.style.recipes_alert_dialog_theme)
                .setView(getLayoutInflater().inflate(R.layout.recipes_dialog_day_finished, null))
                .create();
        dialog.show();
        // A dialog closed by the user cancels the timer, so the two-second hide does not stay
        // queued.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(hideRunnable);
            }
        });
        // Closes the dialog automatically 2000 ms after it appears.
        handler.postDelayed(hideRunnable, 2000L);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismissDialog();
        }
    };

    private void dismissDialog() {
        // An Exception thrown while dismissing is printed and dropped, so it does not reach the
        // caller.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled and the dialog closed when the screen leaves the foreground, so
        // neither outlives it.
        handler.removeCallbacks(hideRunnable);
        dismissDialog();
    }

    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int left;
        private final int right;
        private final int top;

        SpacingItemDecoration(int left, int right, int top) {
            this.left = left;
            this.right = right;
            this.top = top;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int pos = parent.getChildLayoutPosition(view);
            int itemViewType = parent.getAdapter().getItemViewType(pos);

            rect.left = left;
            rect.right = right;
            // view type 3 gets no spacing at all, view type 2 no top spacing
            if (itemViewType == 3){
                rect.top = 0;
                rect.bottom = 0;
                rect.left = 0;
                rect.right = 0;
            }else if (itemViewType == 2){
                rect.top = 0;
            }else {
                // An item right after a type 3 item also gets no top spacing. With view types [1,
                // 3, 1], the third item has top 0 while the first gets the full top spacing.
                if (pos - 1 >= 0 && parent.getAdapter().getItemViewType(pos - 1) == 3){
                    rect.top = 0;
                }else{
                    rect.top = top;
                }
            }
        }
    }

    /**
     * A vertical, full-width, wrap-height container for the ad view.
     */
    private void createContainer() {
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onDestroy() {
        // adManager exists only if loadMeals ran with meals and with ads enabled.
        if (adManager != null) {
            adManager.destroy(this);
        }
        // The singleton must not keep this screen through its dismiss listener.
        FullScreenAd.getInstance().clearListener(dismissListener);
        super.onDestroy();
    }
}
