/*
 * Serializable holder for one day of a workout plan: its day number, title, level items, total
 * time and an int image value.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkoutGroup implements Serializable {
    public int               dayNumber;
    public String            title;
    public ArrayList<LevelItem> items;
    public int               totalTime;
    public int               image;
}
