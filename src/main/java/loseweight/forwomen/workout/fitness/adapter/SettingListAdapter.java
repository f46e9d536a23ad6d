/*
 * Builds a settings list in which each WorkoutProgress item's progress value chooses the row's
 * form. Value 5 is a plain section header, value 6 is a cloud sync row with a large icon and a
 * status icon, and any other value is a normal titled row, where 2 adds a switch and 0 hides the
 * button area. After that choice, every row gets its subtitle detail and its optional icon from
 * the item's subtitle and level. iconMode, set through setIconMode, chooses the status icon drawn
 * on sync rows.
 */
package loseweight.forwomen.workout.fitness.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.model.WorkoutProgress;

public class SettingListAdapter extends BaseAdapter {

    private ArrayList<WorkoutProgress> items;
    private Context context;
    /**
     * 0 shows the update icon and 1 shows the autorenew icon on sync rows; any other value leaves
     * the icon as it was.
     */
    private int iconMode = 0;

    public SettingListAdapter(Context context, ArrayList<WorkoutProgress> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int pos) {
        return items.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    // type 5 is a section header and cannot be clicked
    @Override
    public boolean isEnabled(int position) {
        return items.get(position).getProgress() != 5;
    }

    public void setIconMode(int mode) {
        iconMode = mode;
    }

    @SuppressLint("NewApi")
    public View getView(int pos, View view, ViewGroup parent) {
        SettingViewHolder holder;
        // Both layouts must define the same view ids, because the holder is filled from either
        // one.
        if (view == null) {
            if (!LayoutDirectionUtils.isRtl(context)) {
                view = LayoutInflater.from(context).inflate(R.layout.setting_list_item_subtitle, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.ldrtl_setting_list_item_subtitle, null);
            }
            holder = new SettingViewHolder();
            holder.subTitle = (TextView) view.findViewById(R.id.sub_title);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            holder.itemTitle = (TextView) view.findViewById(R.id.item);
            holder.buttonLayout = (RelativeLayout) view.findViewById(R.id.item_button_layout);
            holder.radioSwitch = (SwitchCompat) view.findViewById(R.id.item_radio);
            holder.detailText = (TextView) view.findViewById(R.id.item_detail);
            holder.icon = (ImageView) view.findViewById(R.id.icon);

            holder.largeIconLayout = (LinearLayout) view.findViewById(R.id.ly_large_icon);
            holder.largeIcon = (ImageView) view.findViewById(R.id.iv_large_icon);
            holder.largeItemText = (TextView) view.findViewById(R.id.tv_large_item);
            holder.syncTimeText = (TextView) view.findViewById(R.id.tv_sync_time);
            holder.statusIcon = (ImageView) view.findViewById(R.id.iv_status);
            view.setTag(holder);
        } else {
            holder = (SettingViewHolder) view.getTag();
        }
        WorkoutProgress item = items.get(pos);
        if (item.getProgress() == 5) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.largeIconLayout.setVisibility(View.GONE);
            holder.subTitle.setText(item.getTitle());
        } else if (item.getProgress() == 6){
            // cloud sync item with a large icon
            holder.subTitle.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.GONE);
            holder.largeIconLayout.setVisibility(View.VISIBLE);

            // A non-empty iconName marks the sync row as active, with a green cloud, a visible
            // status icon and primary-colored time text; an empty one gives a gray cloud and hides
            // the status icon.
            if (!TextUtils.isEmpty(item.getIconName())) {
                holder.largeIcon.setVisibility(View.VISIBLE);
                holder.largeIcon.setImageResource(R.drawable.ic_sync_cloud_small_green);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.syncTimeText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }else {
                holder.largeIcon.setImageResource(R.drawable.ic_sync_cloud_small_gray);
                holder.statusIcon.setVisibility(View.GONE);
                holder.syncTimeText.setTextColor(context.getResources().getColor(R.color.gray9a));
            }

            // An empty title falls back to the string resource setting_keep_in_cloud.
            if(!TextUtils.isEmpty(item.getTitle())) {
                holder.largeItemText.setText(item.getTitle());
            }else {
                holder.largeItemText.setText(context.getString(R.string.setting_keep_in_cloud));
            }

            // The setting_save_data_drive text is used only when both the subtitle and iconName
            // are empty.
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                holder.syncTimeText.setText(item.getSubtitle());
            }else if (TextUtils.isEmpty(item.getIconName())){
                holder.syncTimeText.setText(context.getString(R.string.setting_save_data_drive));
            }

            if (iconMode == 0 ) {
                holder.statusIcon.setImageResource(R.drawable.ic_update_white_24dp);
            }else if(iconMode == 1) {
                holder.statusIcon.setImageResource(R.drawable.ic_autorenew_white_24dp);
            }
        } else {
            holder.subTitle.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.largeIconLayout.setVisibility(View.GONE);
            holder.itemTitle.setText(item.getTitle());
            switch (item.getProgress()) {
                case 0:
                    holder.buttonLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    holder.radioSwitch.setVisibility(View.VISIBLE);
                    Log.v("RADIOBUGTONS", "position = " + pos + ", isChecked = "
                            + item.isCompleted());
                    // The switch is taken out of buttonLayout while its checked state is set, then
                    // added back as that layout's last child.
                    holder.buttonLayout.removeView(holder.radioSwitch);
                    holder.radioSwitch.setChecked(item.isCompleted());
                    holder.buttonLayout.addView(holder.radioSwitch);
                    holder.detailText.setVisibility(View.GONE);
                    break;
            }
        }

        // Runs for every row type after the branches above, so a non-empty subtitle shows
        // detailText even on a switch row where case 2 had just hidden it. getSubtitle must not
        // return null.
        if (!item.getSubtitle().equals("")) {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(item.getSubtitle());
        } else {
            holder.detailText.setVisibility(View.GONE);
        }

        // The level field holds a drawable resource id here, and 0 means the row has no icon.
        if(item.getLevel() != 0){
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getLevel());
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    class SettingViewHolder {
        private TextView subTitle;
        private RelativeLayout itemLayout;
        private TextView itemTitle;
        private RelativeLayout buttonLayout;
        private SwitchCompat radioSwitch;
        private TextView detailText;
        private ImageView icon;

        private LinearLayout largeIconLayout;
        private ImageView largeIcon;
        private TextView largeItemText;
        private TextView syncTimeText;
        private ImageView statusIcon;
    }
}
