/*
 * Two independent helpers act on an existing DatePicker: applyStyle switches off its calendar pane
 * and blocks focus for all its children, and adjustLayout walks the view tree and resizes each
 * spinner it finds.
 */
package loseweight.forwomen.workout.fitness.resultpage.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Shows the birthday picker as spinners only, without the keyboard, and narrows its spinners so
 * the three fit a dialog.
 */
public class DatePickerHelper {

    public static void applyStyle(Activity activity, DatePicker datePicker) {
        datePicker.setCalendarViewShown(false);
        // Blocking descendant focus keeps the spinners' text fields from taking focus, so no input
        // method opens for them.
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public static void adjustLayout(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                // This is 60 dp in pixels: at density 2.0 it is 120 px, and each side margin below
                // is a tenth of that, 12 px.
                int width = (int) (60 * group.getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(width / 10, 0, width / 10, 0);
                child.setLayoutParams(params);
            } else if (child instanceof ViewGroup) {
                // Nested groups are searched too, so pickers at any depth are reached; a
                // NumberPicker itself is never descended into.
                adjustLayout((ViewGroup) child);
            }
        }
    }
}
