/*
 * Gson target for one plan day: the "day" string and its Meal list, filled from the JSON keys
 * named in @SerializedName.
 */
package com.zj.lib.recipes.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Day {

    @SerializedName("day")
    @Expose
    private String day;

    @SerializedName("meals")
    @Expose
    private List<Meal> meals = null;

    public String getDay() {
        return day;
    }

    public List<Meal> getMeals() {
        return meals;
    }
}
