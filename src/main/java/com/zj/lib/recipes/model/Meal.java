/*
 * Gson target for one meal of a day: its name and the RecipeInfo entries under the JSON key
 * "recipes".
 */
package com.zj.lib.recipes.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Meal {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("recipes")
    @Expose
    private List<RecipeInfo> recipes = null;

    public String getName() {
        return name;
    }

    public List<RecipeInfo> getRecipes() {
        return recipes;
    }
}
