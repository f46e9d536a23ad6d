/*
 * Stores and reads a small-screen flag through PrefUtils, and checks whether a view is fully
 * visible on screen.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class ViewUtils {
    /**
     * 判断是否是小屏幕
     */
    public static boolean isSmallScreen(Context context) {
        return PrefUtils.getBoolean(context, "small_screen", false);
    }

    public static void setSmallScreen(Context context, boolean isSmall) {
        PrefUtils.putBoolean(context, "small_screen", isSmall);
    }

    // View未完全显示在屏幕上时返回true；获取可见区域出错时返回false
    public static boolean isViewShown(View view) {
        // Returns true when no part of the view is visible, or when the visible rect is smaller
        // than the measured size in either dimension, such as 100x120 visible of 100x200. Returns
        // false when the view is fully visible or when getting the rect throws.
        Rect r1;
        boolean isVisible;
        try {
            r1 = new Rect();
            isVisible = view.getGlobalVisibleRect(r1);
            if (!isVisible) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            if (r1.width() >= view.getMeasuredWidth()
                    && r1.height() >= view.getMeasuredHeight()) {
                if (isVisible) {
                    return false;
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
