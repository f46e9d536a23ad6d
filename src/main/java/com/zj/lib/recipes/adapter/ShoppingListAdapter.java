/*
 * Shows a week's ingredient groups, each listing its ingredients as checkable rows. Each row's
 * checked state is saved in RecipesPrefs under dietType_groupKey_ingredientKey. Ingredients and
 * their descriptions whose diet type does not fit the saved diet are skipped. refreshData removes
 * the meat_seafood group while vegetarian mode is on and puts the cached group back when it is
 * off. A tap toggles the checkbox, saves the new state under the row's key and logs analytics
 * events. There is no footer or ad row, so rows are the diet chooser followed by the groups.
 */
package com.zj.lib.recipes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zj.lib.recipes.R;
import com.zj.lib.recipes.adapter.holder.RecipeListHolder;
import com.zj.lib.recipes.model.detail.Ingredient;
import com.zj.lib.recipes.model.detail.IngredientGroup;
import com.zj.lib.recipes.model.detail.Item;
import com.zj.lib.recipes.prefs.RecipesPrefs;
import com.zj.lib.recipes.util.AnalyticsTracker;
import com.zj.lib.recipes.util.RecipesAnalytics;

import java.util.List;

public class ShoppingListAdapter extends BaseRecipeAdapter<IngredientGroup, RecipeListHolder>
        implements View.OnClickListener {

    /**
     * Used only as the first part of each prefs key. It is null after the protected constructor,
     * giving keys that begin with "null_".
     */
    private String dietType;
    /**
     * The meat group as first found, with its index in items at that time, kept so it can be put
     * back after removal.
     */
    private IngredientGroup cachedMeatSection;
    private int meatSectionIndex;

    protected ShoppingListAdapter(Context context, LinearLayout adContainer) {
        super(context, adContainer);
    }

    public ShoppingListAdapter(Context context, LinearLayout adContainer, String dietType) {
        this(context, adContainer);
        this.dietType = dietType;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(View view) {
        return new RecipeListHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recipes_shopping_list_item;
    }

    @Override
    protected void bindItem(IngredientGroup item, RecipeListHolder holder) {
        int icon = getCategoryIcon(item.getKey());
        // A key with no icon leaves the holder's image unchanged.
        if (icon != -1) {
            holder.icon.setImageResource(icon);
        }
        holder.title.setText(toLocalUpper(item.getCategory()));

        holder.descriptions.removeAllViews();
        if (item.getIngredients() != null) {
            for (Ingredient ingredient : item.getIngredients()) {
                if (isHiddenDietType(ingredient.getType())) {
                    continue;
                }
                View child = LayoutInflater.from(context)
                        .inflate(R.layout.recipes_shopping_list_description_item, null);
                // For example, diet "a", group "vegetables" and ingredient "carrot" give
                // "a_vegetables_carrot".
                String key = buildKey(dietType, item.getKey(), ingredient.getKey());
                // The tag carries the key to onClick. This adapter is the click listener for every
                // row.
                child.setTag(key);
                child.setOnClickListener(this);
                CheckBox checkBox = (CheckBox) child.findViewById(R.id.checkbox);
                checkBox.setChecked(RecipesPrefs.getBoolean(context, key, false));
                TextView title = (TextView) child.findViewById(R.id.title);
                title.setText(trimAfterParenthesis(ingredient.getName()));

                List<Item> descriptions = ingredient.getDescriptions();
                // Visible description names are joined with CRLF and the final separator is
                // removed, so "x" and "y" give "x\r\ny". If all are hidden, the text becomes
                // empty.
                if (descriptions != null && descriptions.size() > 0) {
                    TextView text = (TextView) child.findViewById(R.id.description);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < descriptions.size(); i++) {
                        if (isHiddenDietType(descriptions.get(i).getType())) {
                            continue;
                        }
                        sb.append(descriptions.get(i).getName());
                        sb.append("\r\n");
                    }
                    if (sb.lastIndexOf("\r\n") != -1) {
                        // remove enter
                        sb.delete(sb.lastIndexOf("\r\n"), sb.length());
                    }
                    text.setText(sb.toString());
                }
                holder.descriptions.addView(child);
            }
        }
    }

    private String toLocalUpper(String str) {
        if (context != null) {
            // Upper-cases with the app configuration's locale. Without a context the default
            // locale is used.
            return str.toUpperCase(context.getResources().getConfiguration().locale);
        } else {
            return str.toUpperCase();
        }
    }

    private String trimAfterParenthesis(String ingredient) {
        // Each "(" gets a line break before it and each ")" one after it, then everything from the
        // last break on is dropped. "Rice (brown) cooked" becomes "Rice \r\n(brown)". "Milk (1
        // cup" becomes "Milk ", because the only break is before the parenthesis.
        if (ingredient.contains("(")) {
            ingredient = ingredient.replaceAll("\\(", "\r\n\\(")
                    .replaceAll("\\)", "\\)\r\n");
            int parenthesis = ingredient.lastIndexOf("\r\n");
            if (parenthesis != -1) {
                ingredient = ingredient.substring(0, parenthesis);
            }
        }
        return ingredient;
    }

    @Override
    protected boolean hasFooter() {
        return false;
    }

    @Override
    protected boolean hasAdRow() {
        return false;
    }

    @Override
    protected void refreshData() {
        // In vegetarian mode the meat group is removed; removing a missing or null group changes
        // nothing. The cached reference survives the removal, so switching back restores it at
        // its original place.
        if (RecipesPrefs.isVegetarian(context)) {
            items.remove(findMeatSection());
        } else {
            // add back the meat section
            findMeatSection();
            if (cachedMeatSection != null && !items.contains(cachedMeatSection))
                items.add(Math.min(meatSectionIndex, items.size()), cachedMeatSection);
        }
    }

    @Override
    protected String getPageName() {
        return "食谱一周食材界面";
    }

    /**
     * Returns -1 for any key not listed.
     */
    private int getCategoryIcon(String key) {
        int icon = -1;
        switch (key) {
            case "meat_seafood":
                icon = R.drawable.recipes_ic_meat;
                break;
            case "vegetables":
                icon = R.drawable.recipes_ic_vegetables;
                break;
            case "fresh_fruits":
                icon = R.drawable.recipes_ic_fruits;
                break;
            case "dairy_cheese_eggs":
                icon = R.drawable.recipes_ic_cheese_and_eggs;
                break;
            case "grains_cereal_rice":
                icon = R.drawable.recipes_ic_rice;
                break;
            case "baking_cookie":
                icon = R.drawable.recipes_ic_cookies;
                break;
        }
        return icon;
    }

    /**
     * Looked up once and then cached with its index. If several groups match, the last one wins.
     */
    private IngredientGroup findMeatSection() {
        // While nothing is cached the list is searched again on every call. The index is recorded
        // before any removal.
        if (cachedMeatSection == null) {
            for (IngredientGroup group : items) {
                if (group.getKey().equals("meat_seafood")) {
                    cachedMeatSection = group;
                    meatSectionIndex = items.indexOf(group);
                }
            }
        }
        return cachedMeatSection;
    }

    @Override
    public void onClick(View view) {
        // Handles only views with the item_view id, and only when they have both a checkbox child
        // and a key tag.
        if (view.getId() == R.id.item_view) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            if (checkBox == null || view.getTag() == null) {
                return;
            }
            checkBox.toggle();
            // The toggled state is saved before logging, so the prefs match the checkbox even if
            // logging fails.
            RecipesPrefs.setBoolean(context, String.valueOf(view.getTag()),
                    checkBox.isChecked());
            AnalyticsTracker.logEvent(context, getPageName(),
                    "点击食材选项", String.valueOf(view.getTag()));
            RecipesAnalytics.getInstance()
                    .log(getPageName() + "-点击食材选项" + view.getTag());
            // A second event records the key and its new checked state.
            AnalyticsTracker.logEvent(context, "食谱食材点击统计",
                    String.valueOf(view.getTag()), String.valueOf(checkBox.isChecked()));
        }
    }

    private String buildKey(String dietType, String group, String type) {
        return dietType + "_" + group + "_" + type;
    }
}
