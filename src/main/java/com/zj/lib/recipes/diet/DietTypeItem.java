/*
 * Row model for the diet chooser. Type, title and description are fixed, and only the checked flag
 * changes, so the list can show which diet is selected.
 */
package com.zj.lib.recipes.diet;

/**
 * One row of the diet chooser: 0 standard, 1 vegetarian.
 */
public class DietTypeItem {

    private final int type;
    private final String title;
    private final String description;
    /**
     * Mutable so that a tap can move the selection without rebuilding the rows.
     */
    private boolean checked;

    public DietTypeItem(int type, String title, String description, boolean checked) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
