/*
 * The caller sets a listener and then calls showDialog; each tap on OK or Cancel calls exactly one
 * listener method, and the dialog then closes.
 */
package com.cylalor.thirtydaylib.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Explains why a permission is asked for; OK goes on to ask, Cancel gives up.
 */
public class RationaleDialog {
    public interface RationaleListener {
        void onConfirm();

        void onCancel();
    }

    private final Context context;
    private final String text;
    /**
     * Must be set before a button is tapped, because both handlers call it without checking for
     * null.
     */
    private RationaleListener listener;

    public RationaleDialog(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public void setListener(RationaleListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // The dialog is not cancelable, so Back and taps outside do nothing and the user must
        // choose one of the two buttons.
        new AlertDialog.Builder(context).setMessage(text).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                }).show();
    }
}
