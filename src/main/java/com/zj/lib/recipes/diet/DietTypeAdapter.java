/*
 * Builds a two-row, single-choice list of diet types (standard and vegetarian) for a RecyclerView,
 * with the starting choice taken from the stored vegetarian preference. Each bound view holder
 * gets this adapter as its listener. A tap calls onItemChecked, which updates the row flags and
 * rebinds every row so the checkbox and bold title follow the model. getSelectedType then reports
 * the type number of the first checked row.
 */
package com.zj.lib.recipes.diet;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zj.lib.recipes.R;
import com.zj.lib.recipes.prefs.RecipesPrefs;

import java.util.ArrayList;
import java.util.List;

public class DietTypeAdapter extends RecyclerView.Adapter<DietTypeViewHolder> implements DietTypeViewHolder
        .OnItemCheckedListener {

    /**
     * Holds the two rows built in the constructor; nothing here adds or removes rows later.
     */
    private final List<DietTypeItem> items = new ArrayList<>();

    /**
     * The standard row starts checked exactly when the vegetarian preference is false, so one row
     * is checked from the start.
     */
    public DietTypeAdapter(Context context) {
        boolean isVegan = RecipesPrefs.isVegetarian(context);

        // The type numbers 0 and 1 are what getSelectedType returns and what the dialog compares
        // with the stored diet type.
        items.add(new DietTypeItem(0, context.getResources().getString(R.string.recipes_standard), context
                .getResources().getString(R.string.recipes_standard_desc), !isVegan));
        items.add(new DietTypeItem(1, context.getResources().getString(R.string.recipes_vegetarian),
                context.getResources()
                        .getString(R.string.recipes_vegetarian_desc), isVegan));
    }


    @Override
    public DietTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipes_item_diet_type, parent,
                false);
        return new DietTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DietTypeViewHolder holder, int position) {
        DietTypeItem item = items.get(position);

        boolean isChecked = item.isChecked();

        holder.checkBox.setChecked(isChecked);

        if (isChecked) {
            holder.title.setTypeface(null, Typeface.BOLD);
        } else {
            holder.title.setTypeface(null, Typeface.NORMAL);
        }

        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());

        // Set on every bind, so a recycled holder always reports back to this adapter.
        holder.listener = this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        // The tapped row takes isChecked and every other row takes the opposite. For example,
        // onItemChecked(1, true) leaves row 0 false and row 1 true.
        for (int i = 0; i < items.size(); i++) {
            if (i == position) {
                items.get(i).setChecked(isChecked);
            } else {
                items.get(i).setChecked(!isChecked);
            }
        }

        // A full rebind is needed because both rows change their checkbox state and title
        // typeface.
        notifyDataSetChanged();
    }

    public int getSelectedType() {
        for (DietTypeItem item : items) {
            if (item.isChecked()) {
                return item.getType();
            }
        }

        // Falls back to type 0 (standard) if no row is checked.
        return 0;
    }
}
