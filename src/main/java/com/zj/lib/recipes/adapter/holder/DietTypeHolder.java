/*
 * Holds a row with two diet choices and turns a tap on either text into a diet type code for
 * OnDietSelectedListener: 0 for standard and 1 for vegetarian.
 */
package com.zj.lib.recipes.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zj.lib.recipes.R;

public class DietTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public final TextView standardDiet;
    public final TextView vegetarianDiet;

    public DietTypeHolder(View view) {
        super(view);

        standardDiet = (TextView) view.findViewById(R.id.text_standard_diet);
        standardDiet.setOnClickListener(this);

        vegetarianDiet = (TextView) view.findViewById(R.id.text_vegetarian_diet);
        vegetarianDiet.setOnClickListener(this);
    }

    public OnDietSelectedListener listener;

    @Override
    public void onClick(View view) {
        // Without a listener both taps are dropped. The codes match RecipesPrefs, where
        // getDietType defaults to 0 and isVegetarian checks for 1.
        if (listener != null) {
            if (view.getId() == R.id.text_standard_diet) {
                listener.onDietSelected(0);
            } else if (view.getId() == R.id.text_vegetarian_diet) {
                listener.onDietSelected(1);
            }
        }
    }

    public interface OnDietSelectedListener {
        void onDietSelected(int dietType);
    }
}
