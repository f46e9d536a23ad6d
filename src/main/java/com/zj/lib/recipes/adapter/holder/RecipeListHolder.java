/*
 * Caches the icon, title and descriptions views of a recipe list row. It looks them up by the same
 * ids RecipeHolder uses, so either holder fits a layout that has those three views.
 */
package com.zj.lib.recipes.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.lib.recipes.R;

public class RecipeListHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final TextView title;
    public final LinearLayout descriptions;

    public RecipeListHolder(View view) {
        super(view);

        icon = (ImageView) view.findViewById(R.id.icon_image);
        title = (TextView) view.findViewById(R.id.title);
        descriptions = (LinearLayout) view.findViewById(R.id.descriptions);
    }
}
