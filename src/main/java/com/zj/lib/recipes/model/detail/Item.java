/*
 * Gson target for the innermost level of the shopping-list tree: one description entry of an
 * Ingredient, with an integer type and a name.
 */
package com.zj.lib.recipes.model.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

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
