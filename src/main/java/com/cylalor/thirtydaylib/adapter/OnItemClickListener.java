/*
 * Forwards each AdapterView click unchanged to the abstract onItemClicked, so subclasses implement
 * that method and receive the same parent, view, position and id.
 */
package com.cylalor.thirtydaylib.adapter;

import android.view.View;
import android.widget.AdapterView;

/**
 * List item listener that hands each tap to onItemClicked.
 */
public abstract class OnItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(parent, view, position, id);
    }

    public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);
}
