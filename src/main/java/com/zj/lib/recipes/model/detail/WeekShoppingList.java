/*
 * Root Gson target of the shopping-list tree: a week's key and label plus its IngredientGroup
 * list, which in turn holds Ingredient and then Item objects.
 */
package com.zj.lib.recipes.model.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeekShoppingList {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("week")
    @Expose
    private String week;
    /**
     * Maps the snake_case JSON key "shopping_list" onto this camelCase field; without the
     * annotation Gson would look for "shoppingList".
     */
    @SerializedName("shopping_list")
    @Expose
    private List<IngredientGroup> shoppingList = null;

    public String getKey() {
        return key;
    }

    public String getWeek() {
        return week;
    }

    public List<IngredientGroup> getShoppingList() {
        return shoppingList;
    }
}
