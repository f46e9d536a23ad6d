package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

public class ActionItem2 implements Serializable {
    public String name;
    /**
     * The index stays at -1 unless it is set later, because the constructor never assigns it.
     */
    public int index = -1;
    public String title;
    public String description;
    public boolean selected;

    public ActionItem2(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
