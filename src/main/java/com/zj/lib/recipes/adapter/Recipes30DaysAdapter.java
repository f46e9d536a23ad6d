/*
 * Lists a 30-day plan: row 0 is a header with an image that opens the shopping list, and every
 * later row is a day card. Row p shows days[p-1]. addDays turns each Day into a DayProgress with a
 * localized title, and binding colors a card as done or not from that progress.
 */
package com.zj.lib.recipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zj.lib.recipes.R;
import com.zj.lib.recipes.adapter.holder.DayHolder;
import com.zj.lib.recipes.adapter.holder.ShoppingListHolder;
import com.zj.lib.recipes.model.Day;
import com.zj.lib.recipes.progress.DayProgress;
import com.zj.lib.recipes.util.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class Recipes30DaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DayProgress> days;
    private final DayHolder.OnDayClickListener dayListener;
    private final ShoppingListHolder.OnShoppingListClickListener headerListener;
    private Context context;

    public Recipes30DaysAdapter(Context context, DayHolder.OnDayClickListener dayListener, ShoppingListHolder.OnShoppingListClickListener headerListener) {
        days = new ArrayList<>();
        this.context = context;
        this.dayListener = dayListener;
        this.headerListener = headerListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recipes_30days_header, parent, false);
            holder = new ShoppingListHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recipes_30days_day_item, parent, false);
            holder = new DayHolder(context, view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Matches getItemViewType, where only row 0 is the header.
        if (position == 0) {
            ShoppingListHolder shoppingListHolder = (ShoppingListHolder) holder;
            Glide.with(context)
                    .load(R.drawable.recipes_image_30days_header)
                    .into(shoppingListHolder.headerImage);
            // Listeners are set again on every bind, because holders are reused between rows.
            shoppingListHolder.listener = headerListener;
        } else {
            DayHolder dayHolder = (DayHolder) holder;
            dayHolder.listener = dayListener;
            DayProgress day = getDay(position);
            // Each branch sets the background, text color and check image, so a recycled card
            // keeps nothing from its last day.
            if (day.isDone(context)) {
                dayHolder.card.setCardBackgroundColor(
                        context.getResources().getColor(R.color.recipes_day_bg_checked));
                dayHolder.dayText.setTextColor(
                        context.getResources().getColor(android.R.color.white));
                dayHolder.image.setVisibility(View.VISIBLE);
            } else {
                dayHolder.card.setCardBackgroundColor(
                        context.getResources().getColor(R.color.recipes_day_bg_unchecked));
                dayHolder.dayText.setTextColor(
                        context.getResources().getColor(R.color.recipes_gray_89));
                dayHolder.image.setVisibility(View.GONE);
            }
            dayHolder.dayText.setText(day.getName());
        }
    }

    @Override
    public int getItemCount() {
        // The header plus one row per loaded day, so no row binds before its DayProgress exists.
        return days.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 2 : 1;
    }

    /**
     * Takes an adapter row, not a day index, so the first day is row 1.
     */
    public void notifyDayChanged(int position) {
        notifyItemChanged(position);
    }

    public void addDays(List<Day> days) {
        // Null or empty lists add nothing and trigger no redraw.
        if (days != null && days.size() > 0) {
            for (Day day : days) {
                this.days.add(new DayProgress(day.getDay(),
                        LocaleHelper.getDayTitleFromString(context, day.getDay()), day.getMeals()));
                // Runs after each appended day, so a list of n days notifies n times.
                notifyDataSetChanged();
            }
        }
    }

    public boolean isEmpty() {
        // Counts only days. The header row is always there.
        return days.size() > 0 ? false : true;
    }

    public DayProgress getDay(int position) {
        // Row 0 is the header and gives index -1 here, which ArrayList rejects.
        return days.get(position - 1);
    }
}
