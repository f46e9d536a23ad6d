/*
 * Provides a builder that creates support-library alert dialogs with the library's own alert
 * dialog theme applied.
 */
package com.dalrarix.lib.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.dalrarix.lib.R;

public class CustomAlertDialog extends AlertDialog {

    protected CustomAlertDialog() {
        super(null);
    }

    public static class ThemedBuilder extends AlertDialog.Builder {
        public ThemedBuilder(Context context) {
            super(context, R.style.lib_v7_alert_dialog_theme);
        }
    }
}
