/*
 * Shows one row per exercise with its name, its count in seconds or repetitions, and a small
 * looping animation. The exercise table and the animation frames for every item are looked up once
 * in the constructor, and getView reads both by the item's actionId. Each newly inflated row gets
 * its own ActionPlayer, which is also kept in a shared list so that recycle() can stop every
 * player when the list goes away.
 */
package loseweight.forwomen.workout.fitness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zj.lib.guidetips.ExerciseVo;
import com.zj.lib.guidetips.ExercisesUtils;
import com.cylalor.thirtydaylib.data.ImageUriLoader;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.model.ActionList;
import com.cylalor.thirtydaylib.util.ActionPlayer;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;

public class ActionIntroAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ActionItem> items;
    /**
     * Animation frames keyed by action id; an id with no entry gets no animation, and its row's
     * image is cleared.
     */
    private Map<Integer, ActionList> actionDataMap;
    /**
     * Holds one player per inflated row, not per item, because a recycled view keeps its holder's
     * player; recycle() stops them all and empties the list.
     */
    public ArrayList<ActionPlayer> actions = new ArrayList<ActionPlayer>();
    /**
     * Keyed by action id; the constructor replaces this empty map with the ExercisesUtils table.
     */
    private Map<Integer, ExerciseVo> guideTips = new HashMap<>();

    public ActionIntroAdapter(Context context, ArrayList<ActionItem> items) {
        this.context = context;
        this.items = items;
        // Computed once from the list passed in here; getView only reads from it.
        actionDataMap = ImageUriLoader.getUriBundles(context, items);
        guideTips = ExercisesUtils.getInstance(context).exercises;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ActionIntroViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.lw_item_action_intro_list, null);
            holder = new ActionIntroViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_action_name);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_action_num);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.tv_action_image);
            // The player is bound to this row's ImageView at 100 by 100 and is reused for whatever
            // exercise the row shows next.
            holder.animView = new ActionPlayer(context, holder.imageView, 100, 100);
            actions.add(holder.animView);
            convertView.setTag(holder);
        } else {
            holder = (ActionIntroViewHolder) convertView.getTag();
        }

        ActionItem exerciseItem = items.get(position);
        if (exerciseItem != null && guideTips != null) {

            // Every item's actionId must be in guideTips, since its entry is read without a null
            // check.
            String name = guideTips.get(exerciseItem.actionId).name;
            WorkoutUtils.setText(holder.nameView, name);

            // timed exercises show seconds, others show repetitions
            boolean isDuration = TextUtils.equals("s", guideTips.get(exerciseItem.actionId).unit);
            // With time 12, a unit of "s" gives "12 s", and any other unit gives "x12".
            String count = "x" + exerciseItem.time;
            if (isDuration) {
                count = exerciseItem.time + " s";
            }
            WorkoutUtils.setText(holder.numView, count);

            // A name that wraps onto more than one line drops the count's 2dp top padding.
            if (holder.nameView.getLineCount() > 1) {
                holder.numView.setPadding(0, 0, 0, 0);
            } else {
                holder.numView.setPadding(0, AppDataHelper.dpToPx(context, 2.0F), 0, 0);
            }

            ActionList actionList = actionDataMap.get(exerciseItem.actionId);
            if (actionList != null) {
                holder.animView.setActionList(actionList);
                // Setting the new frames and showing the first one before unpausing keeps the old
                // exercise's frame from showing on a recycled row.
                holder.animView.showFirstFrame();
                holder.animView.setPaused(false);
            } else {
                // A recycled row must not go on playing the previous exercise.
                holder.animView.setPaused(true);
                holder.imageView.setImageDrawable(null);
            }
        }

        return convertView;
    }

    /**
     * Stops each player the adapter has created and forgets them; a later getView only tracks
     * views inflated after this call.
     */
    public void recycle() {
        if (actions != null) {
            for (ActionPlayer player : actions) {
                if (player != null) {
                    player.stop();
                }
            }
            actions.clear();
        }
    }

    class ActionIntroViewHolder {
        TextView nameView;

        TextView numView;

        ImageView imageView;

        ActionPlayer animView;
    }

}
