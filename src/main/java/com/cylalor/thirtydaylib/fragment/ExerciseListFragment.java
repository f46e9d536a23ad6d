/*
 * Loads the exercises of one category on a worker thread and lists them in a ListView whose empty
 * view is a progress layout, so the spinner shows until data arrives. initViews starts the load
 * and shows the still-empty list at once. A main-thread Handler then rebuilds the adapter when the
 * worker finishes. The category index and the first visible row survive recreation through the
 * saved-instance bundle, and the saved row is reapplied shortly after setup.
 */
package com.cylalor.thirtydaylib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.ActionPreviewActivity;
import com.cylalor.thirtydaylib.adapter.OnItemClickListener;
import com.cylalor.thirtydaylib.adapter.CommonAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.base.BaseFragment;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.LevelItem;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the exercises of a category; tapping one opens its preview.
 */
public class ExerciseListFragment extends BaseFragment {

    public static int PAGE_ALL = 0;
    public static int PAGE_CATEGORY = 1;
    public static int PAGE_FAVORITE = 2;
    public static int PAGE_HISTORY = 3;

    public static String EXTRA_PAGE_NAME = "page_name";

    private ListView listView;
    private ArrayList<ActionInfo> exercises = new ArrayList<>();
    private CommonAdapter<ActionInfo> exerciseAdapter;
    /**
     * First visible row to restore. 0 means none, which matches onSaveInstanceState storing it
     * only when it is not zero.
     */
    private int scrollPosition;
    private LinearLayout progressLayout;
    /**
     * Index into ThirtyDayManager's categories and the first dimension of dataFiles. setCategory
     * must run before initViews for the load to use it.
     */
    private int categoryIndex;

    /**
     * Created with the fragment, so it handles messages on that thread's looper. The worker thread
     * only sends message 0 here and never touches views itself.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. A stored 0 leaves the field at its current value.
        if (savedInstanceState != null) {
            try {
                int pos = 0;
                pos = savedInstanceState.getInt("scrollPos");

                if (pos != 0)
                    scrollPosition = pos;

                int cate = savedInstanceState.getInt("lastCategory");
                if (cate != 0) {
                    categoryIndex = cate;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.onCreate(savedInstanceState);
    }

    public void setCategory(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_exercise_list;
    }

    @Override
    public void findViews() {
        listView = (ListView) findView(R.id.listview);
        progressLayout = (LinearLayout) findView(R.id.progressbar);
    }

    @Override
    public void initViews() {
        // The worker replaces the exercises reference as a whole. The handler refresh then builds
        // a new adapter over the new list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                exercises = loadExercises(categoryIndex);
                refreshHandler.sendEmptyMessage(0);
            }
        }).start();

        // Shows the list at once. With no rows yet, the progress layout set as the empty view
        // stays visible until the handler refresh.
        refreshList();

        // Restores the saved row 200 ms after setup on the main thread. A saved row of 0 is
        // skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollPosition != 0) {
                    listView.setSelection(scrollPosition);
                }
            }
        }, 200);
    }

    private void refreshList() {
        // Guards the handler refresh, which can arrive after the fragment has been detached.
        if (!isAdded()) {
            return;
        }
        // Each call builds a fresh adapter over the current exercises list instead of notifying
        // the old one.
        exerciseAdapter = new CommonAdapter<ActionInfo>(getActivity(), exercises,
                R.layout.td_item_exercise_list_2) {
            @Override
            public void convert(ViewHolder holder, ActionInfo item, int position) {
                if (item != null) {
                    ImageView iv = (ImageView) holder.findView(R.id.iv_action_icon);
                    holder.setText(R.id.tv_title, item.name);
                    // Rows without a usable image URI keep the layout's default image.
                    Uri uri = WorkoutUtils.toUri(item.imagePath);
                    if (uri != null) {
                        Glide.with(ExerciseListFragment.this.getActivity()).load(uri).into(iv);
                    }
                }
            }
        };
        listView.setEmptyView(progressLayout);
        listView.setAdapter(exerciseAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                EventTracker.logEvent(getActivity(), "exercise list页面", "点击第" + position + "项", "");
                // The clicked position indexes the same list the adapter shows. The whole list,
                // plus that position, goes to ActionPreviewActivity as extras.
                ActionInfo actionInfo = exercises.get(position);
                Intent actionPreviewIntent = new Intent(getActivity(), ActionPreviewActivity.class);
                actionPreviewIntent.putExtra("pos", position);
                actionPreviewIntent.putExtra("action_list", exercises);
                startActivity(actionPreviewIntent);
            }
        });

    }

    /**
     * Gathers action ids from every level file of the category, merging duplicates through the map
     * keys, and keeps those the exercise map knows. Results come in HashMap iteration order, not
     * level order. E.g. levels listing ids {3,5} and {5,9}, where 9 is absent from the map, yield
     * entries for 3 and 5.
     */
    private ArrayList<ActionInfo> loadExercises(int categoryId) {
        // Read once: this runs on a worker thread, and getActivity() turns null if the screen is
        // left meanwhile.
        Activity activity = getActivity();
        if (!isAdded() || activity == null) {
            return new ArrayList<>();
        }
        ArrayList<ActionInfo> items = new ArrayList<>();
        ArrayList<LevelItem> levels = ThirtyDayManager.getInstance(activity.getApplicationContext()).categories.get(categoryId).items;
        HashMap<Integer, ActionInfo> exerciseMap = new HashMap<>();

        HashMap<Integer, Integer> spMap = new HashMap<>();
        for (int i = 0; i < levels.size(); ++i) {
            // dataFiles[categoryId][i] must exist for every level index i of the category.
            spMap.putAll(ThirtyDayManager.getInstance(activity.getApplicationContext()).parseActionIds(ThirtyDayManager.getInstance(activity.getApplicationContext()).dataFiles[categoryId][i]));
        }
        HashMap<Integer, ActionInfo> map = ThirtyDayManager.getInstance(activity.getApplicationContext()).buildExerciseMap();

        for (int key : spMap.keySet()) {
            if (map.get(key) != null) {
                exerciseMap.put(key, map.get(key));
            }

        }
        for (int key : exerciseMap.keySet()) {
            items.add(exerciseMap.get(key));
        }
        return items;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when the views were never created.
        if (listView != null) {
            try {
                if (listView.getFirstVisiblePosition() != 0) {
                    outState.putInt("scrollPos", listView.getFirstVisiblePosition());

                }
                outState.putInt("lastCategory", categoryIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onSaveInstanceState(outState);
        }
    }
}
