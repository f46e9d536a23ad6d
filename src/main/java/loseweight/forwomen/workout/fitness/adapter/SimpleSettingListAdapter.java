/*
 * Builds a simpler settings list in which each WorkoutProgress item's progress value chooses the
 * row. Value 5 is an upper-cased, non-clickable section header, and any other value is a titled
 * row, where 2 adds a switch and 0 hides the button area. A subtitle detail and an optional icon
 * taken from the item's level are then applied to every row. Rows use the same layouts as
 * SettingListAdapter but have no cloud sync form.
 */
package loseweight.forwomen.workout.fitness.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.model.WorkoutProgress;

public class SimpleSettingListAdapter extends BaseAdapter {

    private ArrayList<WorkoutProgress> items;
    private Context context;

    public SimpleSettingListAdapter(Context context, ArrayList<WorkoutProgress> items) {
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

    @SuppressLint("NewApi")
    public View getView(int pos, View view, ViewGroup parent) {
        SimpleSettingViewHolder holder;
        // Either layout may be inflated, so both must provide every id read into the holder below.
        if (view == null) {
            if (!LayoutDirectionUtils.isRtl(context)) {
                view = LayoutInflater.from(context).inflate(R.layout.setting_list_item_subtitle, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.ldrtl_setting_list_item_subtitle, null);
            }
            holder = new SimpleSettingViewHolder();
            holder.subTitle = (TextView) view.findViewById(R.id.sub_title);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
            holder.itemTitle = (TextView) view.findViewById(R.id.item);
            holder.buttonLayout = (RelativeLayout) view.findViewById(R.id.item_button_layout);
            holder.radioSwitch = (SwitchCompat) view.findViewById(R.id.item_radio);
            holder.detailText = (TextView) view.findViewById(R.id.item_detail);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            holder = (SimpleSettingViewHolder) view.getTag();
        }
        WorkoutProgress item = items.get(pos);
        if (item.getProgress() == 5) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            // Header text is upper-cased with the default locale's rules.
            holder.subTitle.setText(item.getTitle().toUpperCase());
        } else {
            holder.subTitle.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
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
                    // The switch is detached from buttonLayout while its checked state is set,
                    // then appended back as the layout's last child.
                    holder.buttonLayout.removeView(holder.radioSwitch);
                    holder.radioSwitch.setChecked(item.isCompleted());
                    holder.buttonLayout.addView(holder.radioSwitch);
                    holder.detailText.setVisibility(View.GONE);
                    break;
            }
        }

        // Applied after the row branches, so a non-empty subtitle makes detailText visible again
        // even on a switch row. An empty subtitle hides it, and a null subtitle would throw.
        if (!item.getSubtitle().equals("")) {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(item.getSubtitle());
        } else {
            holder.detailText.setVisibility(View.GONE);
        }

        // The level value is used as a drawable resource id, and 0 hides the icon.
        if(item.getLevel() != 0){
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getLevel());
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        return view;
    }

    class SimpleSettingViewHolder {
        private TextView subTitle;
        private RelativeLayout itemLayout;
        private TextView itemTitle;
        private RelativeLayout buttonLayout;
        private SwitchCompat radioSwitch;
        private TextView detailText;
        private ImageView icon;
    }
}
