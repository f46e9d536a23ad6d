/*
 * Gives app code a builder type in its own package; the constructor only hands the context to the
 * library builder.
 */
package loseweight.forwomen.workout.fitness.views;

import android.content.Context;

import com.dalrarix.lib.dialog.CustomAlertDialog;

/**
 * The app's alert dialogs: a v7 AlertDialog.Builder with the library's dialog theme.
 */
public class AlertDialogs {
    public static class AlertDialogBuilder extends CustomAlertDialog.ThemedBuilder {
        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
