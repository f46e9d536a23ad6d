/*
 * Shows one day's meals: each meal row gets an icon and title from its single-character code and
 * one text line per recipe whose diet type fits the saved diet. Both the footer and the ad row are
 * enabled, and refreshData does nothing, so a diet change only rebinds the rows and bindItem
 * filters the recipes again.
 */
package com.zj.lib.recipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.lib.recipes.R;
import com.zj.lib.recipes.adapter.holder.RecipeHolder;
import com.zj.lib.recipes.model.Meal;
import com.zj.lib.recipes.model.RecipeInfo;

public class DayAdapter extends BaseRecipeAdapter<Meal, RecipeHolder> {

    public DayAdapter(Context context, LinearLayout adContainer) {
        super(context, adContainer);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(View view) {
        return new RecipeHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recipes_day_item;
    }

    @Override
    protected void bindItem(Meal item, RecipeHolder holder) {
        // Single-character meal codes get their icon and localized title. Any other name is shown
        // as-is with no icon, clearing the recycled holder's one.
        if ("早".equals(item.getName())) {
            holder.icon.setImageResource(R.drawable.recipes_ic_breakfast);
            holder.title.setText(R.string.recipes_breakfast);
        } else if ("甜".equals(item.getName())) {
            holder.icon.setImageResource(R.drawable.recipes_ic_snack);
            holder.title.setText(R.string.recipes_snack);
        } else if ("午".equals(item.getName())) {
            holder.icon.setImageResource(R.drawable.recipes_ic_lunch);
            holder.title.setText(R.string.recipes_lunch);
        } else if ("晚".equals(item.getName())) {
            holder.icon.setImageResource(R.drawable.recipes_ic_dinner);
            holder.title.setText(R.string.recipes_dinner);
        } else {
            holder.icon.setImageDrawable(null);
            holder.title.setText(item.getName());
        }

        // Holders are recycled, so earlier recipe lines are cleared before adding new ones.
        // Without this they would build up on each bind.
        holder.descriptions.removeAllViews();
        if (item.getRecipes() != null) {
            for (RecipeInfo recipe : item.getRecipes()) {
                if (isHiddenStandardOnly(recipe.getType()) || isHiddenVegetarianOnly(recipe.getType())) {
                    continue;
                }
                // With a null parent the root's layout attributes from the XML are not applied.
                View child = LayoutInflater.from(context)
                        .inflate(R.layout.recipes_day_description_item, null);
                ((TextView) child.findViewById(R.id.description)).setText(recipe.getName());
                holder.descriptions.addView(child);
            }
        }
    }

    @Override
    protected boolean hasFooter() {
        return true;
    }

    @Override
    protected boolean hasAdRow() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "食谱Day详情页";
    }

    /**
     * Nothing to rebuild: recipe filtering happens in bindItem at each bind.
     */
    @Override
    protected void refreshData() {

    }

}
