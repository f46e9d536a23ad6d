/*
 * Wraps the shopping list header row. It exposes the header image for binding and turns a tap on
 * the shopping card into a callback with no arguments.
 */
package com.zj.lib.recipes.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zj.lib.recipes.R;

public class ShoppingListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView headerImage;
    private final View shoppingCard;

    public ShoppingListHolder(View view) {
        super(view);

        headerImage = (ImageView) view.findViewById(R.id.image_header);
        shoppingCard = view.findViewById(R.id.card_shopping_list);
        shoppingCard.setOnClickListener(this);
    }

    public OnShoppingListClickListener listener;

    @Override
    public void onClick(View view) {
        // Only the card registers this holder as its click listener, and the callback is skipped
        // while listener is still null.
        if(view.getId() == R.id.card_shopping_list) {
            if (listener != null) {
                listener.onShoppingListClick();
            }
        }
    }

    public interface OnShoppingListClickListener {
        void onShoppingListClick();
    }
}
