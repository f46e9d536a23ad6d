/*
 * Holds a list row and keeps its view_item LinearLayout as a public field, so callers can fill it
 * without looking the view up again.
 */
package com.zj.lib.recipes.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.zj.lib.recipes.R;

public class ItemHolder extends RecyclerView.ViewHolder {

    public final LinearLayout container;

    public ItemHolder(View view) {
        super(view);
        container = (LinearLayout) view.findViewById(R.id.view_item);
    }
}
