/*
 * Caches the icon, title and descriptions views of a recipe row so binding code can set them
 * directly. It registers no click handling, unlike the day, diet and shopping holders.
 */
package com.zj.lib.recipes.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.lib.recipes.R;

public class RecipeHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final TextView title;
    public final LinearLayout descriptions;

    public RecipeHolder(View view) {
        super(view);

        icon = (ImageView) view.findViewById(R.id.icon_image);
        title = (TextView) view.findViewById(R.id.title);
        descriptions = (LinearLayout) view.findViewById(R.id.descriptions);
    }
}
