/*
 * Fills a vertical LinearLayout from an adapter once per setAdapter call. The rows are plain
 * children, so nothing is recycled and later adapter changes are not observed.
 */
package loseweight.forwomen.workout.fitness.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows every row of an adapter, for lists inside a ScrollView.
 */
public class LinearLayoutForListView extends LinearLayout {

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        // The previous rows are cleared, so a second call replaces the list rather than appending
        // to it.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row for every position.
            addView(adapter.getView(i, null, this));
        }
    }
}
