/*
 * Built with only a name and a selection flag; title and description start as null and must be
 * assigned afterwards.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

/**
 * One level of a category: its name from td_level_name, its short name as title and its plan name
 * as description.
 */
public class LevelItem implements Serializable {
    public String name;
    /**
     * The index stays at -1 unless it is set later, because the constructor never assigns it.
     */
    public int index = -1;
    public String title;
    public String description;
    public boolean selected;

    public LevelItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
