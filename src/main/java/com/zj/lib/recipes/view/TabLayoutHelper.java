/*
 * Runs a single check after the tabs have been laid out: if their combined width fits inside the
 * TabLayout, the tabs switch to fixed, filling mode.
 */
package com.zj.lib.recipes.view;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

/**
 * Lets the tabs fill the width when they all fit, and keeps them scrollable otherwise.
 */
public class TabLayoutHelper {

    private final TabLayout tabLayout;

    public TabLayoutHelper(TabLayout tabLayout, ViewPager viewPager) {
        this.tabLayout = tabLayout;
    }

    public void setEnabled(boolean enabled) {
        if (!enabled) {
            // Disabling does nothing, and tabs that were already switched to fixed stay fixed.
            return;
        }
        // Posting waits until the tabs have been measured and laid out; widths read any earlier
        // are 0.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The first child of the TabLayout is the strip that holds one view per tab.
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                int width = 0;
                for (int i = 0; i < strip.getChildCount(); i++) {
                    width += strip.getChildAt(i).getWidth();
                }
                // A total of 0 means layout has not happened yet, so the mode is left unchanged.
                // Tabs of 100 and 120 in a 240-wide layout switch to fixed.
                if (width > 0 && width <= tabLayout.getWidth()) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                }
            }
        });
    }
}
