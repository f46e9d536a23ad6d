/*
 * Serializable wrapper around a list of action items; getItem returns null for a null or empty
 * list instead of indexing it, but an out-of-range index on a non-empty list still throws.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;
import java.util.List;

public class ActionList implements Serializable {
    public final List<ActionListItem> items;

    public ActionList(List<ActionListItem> items) {
        this.items = items;
    }

    public ActionListItem getItem(int index) {
        return items != null && items.size() > 0  ? items.get(index) : null;
    }

    public boolean hasMultiple(){
        return size() > 1;
    }

    public int size() {
        return items.size();
    }
}
