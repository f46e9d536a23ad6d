/*
 * Lists the exercises whose ids come from the first level of the first category, sorted by name,
 * each row with its icon; tapping a row opens LWDoActionActivity with just that exercise and the
 * debug flag set. initData starts a worker thread that runs loadExercises and posts to
 * updateHandler, which calls setupList again on the main thread to bind a new adapter to the
 * loaded list. The first setupList call binds the still empty list at once, so the progress
 * layout, set as the empty view, stays visible until the data arrives.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.cylalor.thirtydaylib.adapter.OnItemClickListener;
import com.cylalor.thirtydaylib.adapter.CommonAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.LevelItem;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AllExerciseActivity extends BaseActivity {
    /* category的type */
    public static int PAGE_TYPE_0 = 0;
    public static int PAGE_TYPE_1 = 1;
    public static int PAGE_TYPE_2 = 2;
    public static int PAGE_TYPE_3 = 3;

    public static String PAGE_NAME_KEY = "page_name";

    private ListView listView;
    private CommonAdapter<ActionInfo> exerciseAdapter;
    private LinearLayout progressLayout;
    private ArrayList<ActionInfo> exerciseList = new ArrayList<>();

    @Override
    public String getPageName() {
        return "AllExerciseActivity";
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_exercise_list;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        progressLayout = (LinearLayout) findViewById(R.id.progressbar);
    }

    @Override
    public void initData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The field is replaced off the main thread; the UI only sees the new list once
                // updateHandler's message makes setupList build a new adapter for it.
                exerciseList = loadExercises();
                updateHandler.sendEmptyMessage(0);
            }
        }).start();

        setupList();
    }

    @Override
    public void setListeners() {

    }

    private void setupList() {
        // A new adapter is bound to whatever exerciseList holds at call time, so the list shown
        // always matches the one the click listener indexes.
        exerciseAdapter = new CommonAdapter<ActionInfo>(this, exerciseList, R.layout.td_item_exercise_list_2) {
            @Override
            public void convert(ViewHolder holder, final ActionInfo item, final int position) {
                if (null != item) {
                    ImageView iv_action_icon = (ImageView) holder.findView(R.id.iv_action_icon);
                    holder.setText(R.id.tv_title, item.name);
                    Uri uri = WorkoutUtils.toUri(item.imagePath);
                    // Glide is only started when toUri produces a URI for the image path.
                    if (null != uri) {
                        Glide.with(AllExerciseActivity.this).load(uri).into(iv_action_icon);
                    }
                }
            }
        };

        // While the adapter has no rows, the progress layout stands in for the list.
        listView.setEmptyView(progressLayout);
        listView.setAdapter(exerciseAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                EventTracker.logEvent(AllExerciseActivity.this, "exercise list页面", "点击第" + position + "项", "");
                // The row position indexes exerciseList directly, since the adapter shows that
                // list in order.
                int actionId = exerciseList.get(position).id;
                ArrayList<ActionItem> list = new ArrayList<>();
                ActionItem actionItem = new ActionItem();
                actionItem.actionId = actionId;
                // The single exercise is sent with a time of 20.
                actionItem.time = 20;
                list.add(actionItem);
                Intent intent = new Intent(AllExerciseActivity.this, LWDoActionActivity.class);
                intent.putExtra(LWDoActionActivity.EXTRA_LIST, list);
                intent.putExtra(LWDoActionActivity.EXTRA_IS_DEBUG, true);
                AllExerciseActivity.this.startActivity(intent);
            }
        });
    }

    private ArrayList<ActionInfo> loadExercises() {
        // Only i == 0 and j == 0 pass the checks, so ids come only from dataFiles[0][0], and only
        // when categories and its first level list are non-empty; putAll keeps each id once.
        ArrayList<ActionInfo> actionList = new ArrayList<>();

        // Get the exercise ids
        HashMap<Integer, Object> idsMapFiltered = new HashMap<>();
        for (int i = 0; i < ThirtyDayManager.getInstance(this).categories.size(); i++) {
            if (i == 0) {
                ArrayList<LevelItem> itemList = ThirtyDayManager.getInstance(this).categories.get(i).items;

                for (int j = 0; j < itemList.size(); j++) {
                    if (j == 0) {
                        idsMapFiltered.putAll(ThirtyDayManager.getInstance(this).parseActionIds(ThirtyDayManager.getInstance(this).dataFiles[i][j]));
                    }
                }
            }
        }

        // Look up the exercise data for each id
        HashMap<Integer, ActionInfo> exerciseMapFiltered = new HashMap<>();
        HashMap<Integer, ActionInfo> exerciseMap = ThirtyDayManager.getInstance(this).buildExerciseMap();
        // HashMap iteration has no defined order; sortByName sets the order that is shown.
        // An id with no exercise entry is skipped, so the list holds no null item.
        for (Integer id : idsMapFiltered.keySet()) {
            if (exerciseMap.get(id) != null) {
                exerciseMapFiltered.put(id, exerciseMap.get(id));
            }
        }

        // Copies the matched exercises out in map order; sortByName then fixes the order shown.
        for (Integer id : exerciseMapFiltered.keySet()) {
            actionList.add(exerciseMapFiltered.get(id));
        }

        return sortByName(actionList);
    }

    /**
     * Sorts case-insensitively by name. For example, "Plank", "abs", "Squat" become "abs",
     * "Plank", "Squat". The sort is stable, so items sharing the same name keep their order.
     */
    private ArrayList<ActionInfo> sortByName(ArrayList<ActionInfo> actions) {
        ArrayList<ActionInfo> actionsSorted = new ArrayList<>(actions);
        Collections.sort(actionsSorted, new Comparator<ActionInfo>() {
            @Override
            public int compare(ActionInfo a, ActionInfo b) {
                return String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
            }
        });
        return actionsSorted;
    }

    // Use Handler to update UI
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Handles every message the same way, by rebinding the list to the loaded data.
            super.handleMessage(msg);
            setupList();
        }
    };
}
