/*
 * Gson target for one shopping-list ingredient: its type, key, name and a list of Item
 * descriptions, nested under IngredientGroup in WeekShoppingList.
 */
package com.zj.lib.recipes.model.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ingredient {

    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("descriptions")
    @Expose
    private List<Item> descriptions = null;

    public Integer getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<Item> getDescriptions() {
        return descriptions;
    }
}
