/*
 * Lists the days of the current level as RecyclerView rows, followed by one footer row. The
 * constructor copies the lists and calls loadProgress, which reads saved progress keyed by level
 * and day, the current level, and the stored current day. That stored day is then moved forward to
 * the first unfinished one. onBindViewHolder uses the progress map and currentIndex to choose each
 * row's status icon, progress ring and colors. setData swaps in new lists and reloads progress
 * before the list is refreshed.
 */
package loseweight.forwomen.workout.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.model.DayInfo;
import com.cylalor.thirtydaylib.model.LevelInfo;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.HashMap;

import loseweight.forwomen.workout.fitness.R;

public class LevelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both lists are copies, so later changes to the caller's lists do not reach the adapter until
     * setData is called.
     */
    private ArrayList<Long> timestamps;
    private ArrayList<LevelInfo> levels;
    private HashMap<String, DayInfo> progressMap = new HashMap<>();
    private int firstDay = 0;
    private int currentIndex = 0;
    private ProgressViewHolder.OnItemClickListener listener;
    private Context context;
    /**
     * Replaced by the right-to-left row layout in the constructor when the context is RTL.
     */
    private int layoutRes = R.layout.lw_item_level_list;

    public LevelListAdapter(Context context, ProgressViewHolder.OnItemClickListener listener,
                            ArrayList<LevelInfo> levels, ArrayList<Long> timestamps) {
        if (LayoutDirectionUtils.isRtl(context)) {
            layoutRes = R.layout.lw_item_level_list_rtl;
        }

        // The application context is kept and used for colors, strings and the WorkoutUtils and
        // PrefUtils calls.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.levels = new ArrayList<>();
        if (levels != null) {
            this.levels.addAll(levels);
        }
        this.timestamps = new ArrayList<>();
        if (timestamps != null) {
            this.timestamps.addAll(timestamps);
        }

        loadProgress();
    }

    /**
     * Must run before rows are bound, since getDayProgress and the highlighting depend on firstDay
     * and currentIndex. For example, with a stored index of 3, days 3 and 4 at 100 and day 5 at
     * 40, currentIndex becomes 5. The scan always covers days up to 29, whatever the size of
     * levels, and a negative stored index resets to 0.
     */
    private void loadProgress() {
        progressMap = WorkoutUtils.loadProgress(context);
        firstDay = WorkoutUtils.getCurrentLevel(context);
        currentIndex = WorkoutUtils.getCurrentIndex(context);

        // move on to the first unfinished day, or -1 when all 30 days are done
        if (currentIndex > -1) {
            for (int i = currentIndex; i < 30; i++) {
                int completed = getDayProgress(i);
                if (completed < 100) {
                    currentIndex = i;
                    break;
                } else if (i == 29 && completed >= 100){
                    currentIndex = -1;
                }
            }
        }else{
            currentIndex = 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Before any row is inflated, the context's locale is set again from the "td_locale"
        // preference, or from the default locale when that preference has no value.
        LayoutDirectionUtils.setLocale(context, PrefUtils.getString(context, "td_locale", LayoutDirectionUtils.getDefaultLocale(context)));

        RecyclerView.ViewHolder holder;
        // view type 1 is the footer
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lw_item_level_list_footer, parent, false);
            holder = new ItemViewHolder(v);
        } else{
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            holder = new ProgressViewHolder(view);
        }

        return holder;
    }

    /**
     * Looks up the key "firstDay-position"; for example, level 2 day 7 reads "2-7", and a missing
     * entry counts as 0 percent.
     */
    private int getDayProgress(int position) {
        DayInfo dayInfo = progressMap.get(firstDay + "-" + position);
        int completed = 0;
        if (dayInfo != null) {
            completed = dayInfo.progress;
        }
        return completed;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressViewHolder) {
            LevelInfo item = levels.get(position);
            ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
            progressHolder.clickListener = listener;

            // A name made only of digits is read as a 1-based day number, so "7" gives title index
            // 6; any other name falls back to index 0.
            int dayIndex = 0;
            if (TextUtils.isDigitsOnly(item.name)) {
                dayIndex = Integer.parseInt(item.name)-1;
            }
            String name = WorkoutUtils.getDayTitle(context, dayIndex);
            WorkoutUtils.setText(progressHolder.titleView, name);

            // A day with a null or empty action list is a rest day, shown with an icon and never
            // with a progress ring.
            boolean isRestDay = item.actions == null || item.actions.size() <= 0;
            int completed = getDayProgress(position);

            if (isRestDay) {
                // A rest day shows as done only at exactly 100, while a workout day below counts
                // anything at or above 100 as done.
                if(completed == 100) {
                    progressHolder.statusIcon.setImageResource(R.drawable.ic_day_completed);
                } else {
                    if(currentIndex == position) {
                        progressHolder.statusIcon.setImageResource(R.drawable.ic_rest_day_current);
                    } else {
                        progressHolder.statusIcon.setImageResource(R.drawable.ic_rest_day_future);
                    }
                }

                progressHolder.progressBar.setVisibility(View.GONE);
                progressHolder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                if (completed >= 100) {
                    progressHolder.statusIcon.setImageResource(R.drawable.ic_day_completed);
                    progressHolder.progressBar.setVisibility(View.GONE);
                    progressHolder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    progressHolder.progressBar.setProgress(completed);
                    progressHolder.progressBar.setVisibility(View.VISIBLE);
                    progressHolder.statusIcon.setVisibility(View.GONE);
                }
            }

            // The row at currentIndex gets the highlighted background and white ring colors; when
            // every day is done, currentIndex is -1 and no row is highlighted.
            if(currentIndex == position) {
                progressHolder.rootLayout.setBackgroundResource(R.drawable.lw_bg_item_level_list_current);
                progressHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));

                progressHolder.progressBar.setCricleColor(context.getResources().getColor(R.color.progress_bg_white));
                progressHolder.progressBar.setCricleProgressColor(context.getResources().getColor(R.color.progress_white));
                progressHolder.progressBar.setTextColor(context.getResources().getColor(R.color.progress_text_white));
            } else{
                progressHolder.rootLayout.setBackgroundResource(R.drawable.lw_bg_item_level_list_normal);
                progressHolder.titleView.setTextColor(context.getResources().getColor(R.color.index_title_black));

                progressHolder.progressBar.setCricleColor(context.getResources().getColor(R.color.progress_bg_green));
                progressHolder.progressBar.setCricleProgressColor(context.getResources().getColor(R.color.progress_green));
                progressHolder.progressBar.setTextColor(context.getResources().getColor(R.color.progress_text_green));
            }
        }
    }

    @Override
    public int getItemCount() {
        return levels.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == levels.size() ? 1 : 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * A null argument keeps the current contents of that list. loadProgress always runs, so fresh
     * saved progress is picked up, but the view is refreshed only if at least one list was
     * replaced.
     */
    public void setData(ArrayList<LevelInfo> levels, ArrayList<Long> timestamps) {
        boolean isNeedUpdate = false;
        if (levels != null) {
            isNeedUpdate = true;
            this.levels.clear();
            this.levels.addAll(levels);
            notifyDataSetChanged();
        }
        if (timestamps != null) {
            isNeedUpdate = true;
            this.timestamps.clear();
            this.timestamps.addAll(timestamps);
        }

        loadProgress();

        if (isNeedUpdate) {
            notifyDataSetChanged();
        }
    }

}
