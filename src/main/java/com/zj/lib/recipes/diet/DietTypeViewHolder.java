/*
 * Holds the views of one diet-type row and turns a tap anywhere on the row into an onItemChecked
 * callback to the listener the adapter assigns at bind time.
 */
package com.zj.lib.recipes.diet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zj.lib.recipes.R;

public class DietTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnItemCheckedListener {
        void onItemChecked(int position, boolean isChecked);
    }

    public OnItemCheckedListener listener;

    public final View container;
    public final CheckBox checkBox;
    public final TextView title;
    public final TextView description;

    public DietTypeViewHolder(View itemView) {
        super(itemView);

        container = itemView.findViewById(R.id.item_view);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        title = (TextView) itemView.findViewById(R.id.title);
        description = (TextView) itemView.findViewById(R.id.description);

        // The whole row is clickable, not only the checkbox.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only an unchecked row reports, and always with true. Tapping the row that is already
        // checked does nothing, so the current choice can't be cleared.
        if (listener != null) {
            if (!checkBox.isChecked()) {
                listener.onItemChecked(getLayoutPosition(), !checkBox.isChecked());
            }
        }
    }
}
