/*
 * Maps the flat positions of a RecyclerView onto a diet chooser row, a list of typed items, an
 * optional ad row and an optional footer, and inflates and binds each kind by its view type. Item
 * rows go to subclasses through getLayoutId, createItemHolder and bindItem, and getItem turns a
 * position into a list index around the ad row. setItems copies the data, puts the ad row at the
 * new item count and calls refreshData before redrawing. A chip tap reaches onDietSelected, which
 * saves and logs the new diet type; then onDietChanged refreshes and rebinds every row, so the
 * chips and any diet-filtered content match the saved choice.
 */
package com.zj.lib.recipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zj.lib.recipes.R;
import com.zj.lib.recipes.adapter.holder.DietTypeHolder;
import com.zj.lib.recipes.adapter.holder.EmptyHolder;
import com.zj.lib.recipes.adapter.holder.ItemHolder;
import com.zj.lib.recipes.diet.DietTypeDialog;
import com.zj.lib.recipes.prefs.RecipesPrefs;
import com.zj.lib.recipes.util.AnalyticsTracker;
import com.zj.lib.recipes.util.RecipesAnalytics;
import com.zj.lib.recipes.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows: position 0 is the diet chooser, then the items, with an ad row at adPosition when
 * hasAdRow() and a closing footer row last when hasFooter(). Subclasses supply the item layout,
 * holder and binding.
 */
public abstract class BaseRecipeAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter
        implements DietTypeHolder.OnDietSelectedListener, DietTypeDialog.OnDietChangedListener {

    /**
     * These starting values only last until the constructor recomputes them from hasFooter() and
     * hasAdRow().
     */
    private int footerCount = 1;
    private int adRowCount = 1;
    private int extraCount = footerCount + 1 + adRowCount;
    /**
     * The ad row sits at row 4 until setItems moves it to the item count.
     */
    private int adPosition = 4;
    protected Context context;
    protected List<T> items;

    /**
     * One shared view that is moved into whichever ad holder binds last.
     */
    private LinearLayout adContainer;

    public BaseRecipeAdapter(Context context, LinearLayout adContainer) {
        this.context = context;
        this.items = new ArrayList<>();
        this.adContainer = adContainer;

        // hasFooter() and hasAdRow() run here inside the base constructor, before subclass fields
        // are initialized, so overrides must not depend on them. The 1 in extraCount is the diet
        // row at position 0.
        footerCount = hasFooter() ? 1 : 0;
        adRowCount = hasAdRow() ? 1 : 0;
        extraCount = footerCount + 1 + adRowCount;
    }

    /**
     * View types: 0 footer, 2 ad, 3 diet chooser. Any other type uses the subclass item layout and
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipes_day_footer, parent, false);
            holder = new EmptyHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipes_day_native_ad_item, parent, false);
            holder = new ItemHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipes_day_header, parent, false);
            holder = new DietTypeHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
            holder = createItemHolder(view);
        }
        return holder;
    }

    protected abstract RecyclerView.ViewHolder createItemHolder(View view);

    protected abstract int getLayoutId();

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is taken again from the position. The footer (type 0) has nothing to bind.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            T item = getItem(position);
            if (item != null)
                bindItem(item, (VH) holder);
        } else if (viewType == 2) {
            LinearLayout layout = adContainer;
            ViewGroup parent;
            // A view can have only one parent, and addView on a view that already has one throws.
            // So the old parent is emptied first. This removes every child of that parent, not
            // only the ad view.
            if (layout.getParent() != null) {
                parent = (ViewGroup) layout.getParent();
                parent.removeAllViews();
            }
            ((ItemHolder) holder).container.addView(layout);
        } else if (viewType == 3) {
            DietTypeHolder dietTypeHolder = (DietTypeHolder) holder;
            // The two chip labels' combined length picks the size. For example, labels of 20 and
            // 13 characters give 33, which switches both chips to 12sp with the small spacing, as
            // a small screen does.
            int lens = dietTypeHolder.standardDiet.getText().length()
                    + dietTypeHolder.vegetarianDiet.getText().length();

            int padding;
            if (WindowUtils.isSmallScreen(context) || lens >= 33) {
                dietTypeHolder.standardDiet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                dietTypeHolder.vegetarianDiet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                padding = context.getResources().getDimensionPixelSize(R.dimen.recipes_chip_horizontal_spacing_small);
            } else {
                dietTypeHolder.standardDiet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                dietTypeHolder.vegetarianDiet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                padding = context.getResources().getDimensionPixelSize(R.dimen.recipes_chip_horizontal_spacing);
            }

            // A stored diet type of 1 gives the vegetarian chip the checked style and green
            // background. Any other value gives them to the standard chip.
            if (RecipesPrefs.getDietType(context) == 1) {
                dietTypeHolder.standardDiet.setTextAppearance(context, R.style.recipes_chip_text_unchecked);
                dietTypeHolder.vegetarianDiet.setTextAppearance(context, R.style.recipes_chip_text_checked);
                dietTypeHolder.standardDiet.setBackgroundResource(R.drawable.recipes_bg_chip_white);
                dietTypeHolder.vegetarianDiet.setBackgroundResource(R.drawable.recipes_bg_chip_green);
                // Padding is set after the background, because a background drawable with its own
                // padding replaces the view's padding.
                dietTypeHolder.standardDiet.setPadding(padding, 0, padding, 0);
                dietTypeHolder.vegetarianDiet.setPadding(padding, 0, padding, 0);
            } else {
                dietTypeHolder.standardDiet.setTextAppearance(context, R.style.recipes_chip_text_checked);
                dietTypeHolder.vegetarianDiet.setTextAppearance(context, R.style.recipes_chip_text_unchecked);
                dietTypeHolder.standardDiet.setBackgroundResource(R.drawable.recipes_bg_chip_green);
                dietTypeHolder.vegetarianDiet.setBackgroundResource(R.drawable.recipes_bg_chip_white);
                dietTypeHolder.standardDiet.setPadding(padding, 0, padding, 0);
                dietTypeHolder.vegetarianDiet.setPadding(padding, 0, padding, 0);
            }
            // Set on every bind so a recycled holder reports taps to this adapter.
            dietTypeHolder.listener = this;
        }
    }

    protected abstract void bindItem(T item, VH holder);

    private T getItem(int position) {
        // The 1 skips the diet row. Rows after the ad row give back one more. For example, with 4
        // items the ad is at row 4 and row 5 maps to index 5-1-1=3.
        int index = position - 1;
        if (hasAdRow() && position > adPosition) {
            index -= adRowCount;
        }
        // Returns null outside the list. With an empty list adPosition is 0, the diet row, so the
        // one leftover item row gets index -1 and binds nothing.
        return items != null && index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemCount() {
        // For example, 4 meals with both optional rows give 4+3=7 rows.
        return items.size() + extraCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in order: row 0 is the chooser, then the ad position, then the last row as
        // footer. Everything else is an item. With 4 items and both rows, the footer is row 6.
        return position == 0 ? 3 : hasAdRow() && position == adPosition ? 2 : hasFooter() && position == (items.size() + extraCount - 1) ? 0 : 1;
    }

    protected abstract boolean hasFooter();

    protected abstract boolean hasAdRow();

    public void setItems(List<T> items) {
        // A null list is ignored and leaves the current rows in place. A non-null list is copied,
        // so later changes to the caller's list are not seen.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            adPosition = this.items.size();

            // Subclass adjustments run before the redraw, so the first bind already shows them.
            refreshData();
            notifyDataSetChanged();
        }
    }

    protected abstract void refreshData();

    protected abstract String getPageName();

    @Override
    public void onDietSelected(int variant) {
        // Picking the diet that is already saved returns early: no logging, no save, no refresh.
        if (RecipesPrefs.getDietType(context) == variant) {
            return;
        }
        AnalyticsTracker.logEvent(context, getPageName(),
                "选择DietType", variant + "");
        RecipesAnalytics.getInstance()
                .log(getPageName() + "-选择DietType" +
                        variant);
        RecipesPrefs.setDietType(context, variant);
        onDietChanged();
    }

    @Override
    public void onDietChanged() {
        // Also reached from DietTypeDialog. It rebinds every row, including the chooser's chip
        // styles.
        refreshData();
        notifyDataSetChanged();
    }

    // 1-standard; 2-vegetarian
    protected boolean isHiddenStandardOnly(int type) {
        return RecipesPrefs.isVegetarian(context) && type == 1;
    }

    protected boolean isHiddenVegetarianOnly(int type) {
        return !RecipesPrefs.isVegetarian(context) && type == 2;
    }

    /**
     * Type values other than 1 and 2 are never hidden.
     */
    protected boolean isHiddenDietType(int type) {
        return isHiddenStandardOnly(type) || isHiddenVegetarianOnly(type);
    }
}
