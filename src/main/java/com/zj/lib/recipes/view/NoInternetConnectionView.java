/*
 * A plain TextView subclass meant for layouts: it provides only the constructor used when a layout
 * is inflated.
 */
package com.zj.lib.recipes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Placeholder shown in place of a list that has nothing to show.
 */
public class NoInternetConnectionView extends TextView {

    public NoInternetConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
