/*
 * Plain RecyclerView holder that only wraps an item view, with no lookups or bindings.
 */
package loseweight.forwomen.workout.fitness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
