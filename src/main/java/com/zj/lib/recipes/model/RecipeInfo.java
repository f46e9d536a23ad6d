/*
 * Gson target for one recipe reference inside a meal, holding an integer type and a name.
 */
package com.zj.lib.recipes.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecipeInfo {

    @SerializedName("type")
    @Expose
    private Integer type;

    @SerializedName("name")
    @Expose
    private String name;

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
