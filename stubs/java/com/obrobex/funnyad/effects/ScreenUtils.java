// Stand-in for the "funny" ad SDK's screen helper (not served here): the screen's size in pixels.
package com.obrobex.funnyad.effects;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
