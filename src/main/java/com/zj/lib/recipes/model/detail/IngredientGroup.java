/*
 * Gson target for one category of a week's shopping list, grouping Ingredient entries under a key
 * and a category label.
 */
package com.zj.lib.recipes.model.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IngredientGroup {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("ingredients")
    @Expose
    private List<Ingredient> ingredients = null;

    public String getKey() {
        return key;
    }

    public String getCategory() {
        return category;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }
}
