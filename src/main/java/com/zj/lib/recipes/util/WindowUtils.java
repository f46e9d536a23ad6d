/*
 * Toggles an activity window's fullscreen flag to show or hide the status bar, and tests whether
 * the display counts as small by pixel width and density.
 */
package com.zj.lib.recipes.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class WindowUtils {

    public static void setStatusBarVisible(Activity activity, boolean visible) {
        try {
            if (visible) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                // Read-modify-write keeps all other window flags; only FLAG_FULLSCREEN is cleared
                // here or set in the else branch, and setAttributes applies the change.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
            } else {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSmallScreen(Context context) {
        // Both limits must hold: 480 px wide at density 1.5 is small, while 480 px at 2.0 or 540
        // px at 1.0 is not.
        return context.getResources().getDisplayMetrics().widthPixels <= 480
                && context.getResources().getDisplayMetrics().density <= 1.5;
    }
}
