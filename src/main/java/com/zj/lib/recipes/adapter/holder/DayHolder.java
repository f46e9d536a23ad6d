/*
 * Binds one day cell of a RecyclerView list. It looks up the card, day label, frame and
 * finished-day image, and sizes the text and side padding for small or normal screens. Taps on the
 * card are forwarded to an OnDayClickListener with the item's layout position.
 */
package com.zj.lib.recipes.adapter.holder;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zj.lib.recipes.R;
import com.zj.lib.recipes.util.WindowUtils;

public class DayHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final CardView card;
    public final TextView dayText;
    public final ImageView image;
    private final FrameLayout frame;

    public DayHolder(Context context, View view) {
        super(view);

        card = (CardView) view.findViewById(R.id.view_item);
        card.setOnClickListener(this);
        dayText = (TextView) view.findViewById(R.id.text_day);
        frame = (FrameLayout) view.findViewById(R.id.view_item_frame);

        int px;
        // Small screens get 12sp text and the small padding dimension; other screens get 16sp and
        // the regular one. Only left and right padding are set; top and bottom are set to zero.
        if(WindowUtils.isSmallScreen(context)) {
            dayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            px = context.getResources().getDimensionPixelSize(R.dimen.recipes_padding_day_small);
        } else {
            dayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            px = context.getResources().getDimensionPixelSize(R.dimen.recipes_padding_day);
        }
        frame.setPadding(px, 0, px, 0);

        image = (ImageView) view.findViewById(R.id.image_finished_day);
    }

    /**
     * Set from outside after construction; while it is null, card taps are ignored.
     */
    public OnDayClickListener listener;

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.view_item) {
            if(listener != null) {
                // Reports getLayoutPosition(), the row's current position in the layout, so the
                // fourth row gives 3.
                listener.onItemClick(getLayoutPosition());
            }
        }
    }

    public interface OnDayClickListener {
        void onItemClick(int day);
    }
}
