package loseweight.forwomen.workout.fitness;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.ExerciseListActivity;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.model.LevelInfo;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;
import com.dalrarix.lib.listener.RateListener;
import com.zj.lib.recipes.RecipesConfig;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.activity.AloneAdActivity;
import loseweight.forwomen.workout.fitness.activity.LWActionIntroActivity;
import loseweight.forwomen.workout.fitness.activity.LWCalendarActivity;
import loseweight.forwomen.workout.fitness.activity.SettingActivity;
import loseweight.forwomen.workout.fitness.adapter.LevelListAdapter;
import loseweight.forwomen.workout.fitness.adapter.ProgressViewHolder;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;
import loseweight.forwomen.workout.fitness.utils.FeedbackDialogHelper;
import loseweight.forwomen.workout.fitness.utils.RatePromptHelper;

/**
 * Home: the 30 days of the plan with their progress; a tapped day opens its intro. The menu leads to the other top
 * screens.
 */
public class LWIndexActivity extends BaseActivity implements ProgressViewHolder.OnItemClickListener {
    public static final String EXTRA_FLAG = "extra_flag";
    public static final String TAG_FROM_DESKTOP = "tag_from_desktop";
    public static boolean isActive = false;

    private ArrayList<LevelInfo> levels;
    private LevelListAdapter adapter;

    @Override
    public String getPageName() {
        return "首页";
    }

    @Override
    public int getLayoutId() {
        return R.layout.lw_activity_index;
    }

    @Override
    public void initViews() {
        isActive = true;
        ThirtyDayManager manager = ThirtyDayManager.getInstance(this);
        levels = manager.parseLevelJson(manager.dataFiles[WorkoutUtils.getCategory(this)][WorkoutUtils.getCurrentLevel(this)]);
        adapter = new LevelListAdapter(this, this, levels, null);
        RecyclerView list = (RecyclerView) findViewById(R.id.lw_level_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void initData() {
        AppDataHelper.restartSyncIfAuthorized(this);
        new RatePromptHelper().showRatePrompt(this, new RateListener() {
            @Override
            public void onRate(boolean rated) {
                if (!rated) {
                    FeedbackDialogHelper.showFeedbackDialog(LWIndexActivity.this);
                }
            }
        });
    }

    @Override
    public void setListeners() {
        getSupportActionBar().setTitle(R.string.app_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.setData(levels, null);
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        if (position >= levels.size()) {
            return;
        }
        PrefUtils.putInt(this, "tag_day_pos", position);
        Intent intent = new Intent(this, LWActionIntroActivity.class);
        intent.putExtra(LWActionIntroActivity.EXTRA_LIST, levels.get(position).actions);
        intent.putExtra(LWActionIntroActivity.EXTRA_NAME, String.valueOf(position + 1));
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lw_index, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.lw_menu_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.lw_menu_report) {
            startActivity(new Intent(this, LWCalendarActivity.class));
        } else if (id == R.id.lw_menu_recipes) {
            RecipesConfig.openRecipes(this);
        } else if (id == R.id.lw_menu_exercises) {
            startActivity(new Intent(this, ExerciseListActivity.class)
                    .putExtra(ExerciseListActivity.PAGE_NAME_KEY, WorkoutUtils.getCategory(this))
                    .putExtra(ExerciseListActivity.TITLE_TAG_KEY, getString(R.string.lw_all_exercises)));
        } else if (id == R.id.lw_menu_more_apps) {
            startActivity(new Intent(this, AloneAdActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
