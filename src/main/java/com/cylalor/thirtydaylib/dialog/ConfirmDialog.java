/*
 * Callers build the dialog, set both listeners and then call showDialog; a listener set after
 * showDialog never reaches its button.
 */
package com.cylalor.thirtydaylib.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Two-button question. The buttons call the given listeners and leave dismissing to them.
 */
public class ConfirmDialog extends AlertDialog {
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    public ConfirmDialog(Context context, String title, String message, String negativeText,
                         String positiveText, boolean cancelable) {
        super(context);
        setTitle(title);
        setMessage(message);
        setCancelable(cancelable);
        // A null listener still creates the button but gives it no action; the real listener is
        // attached in showDialog.
        setButton(BUTTON_NEGATIVE, negativeText, (OnClickListener) null);
        setButton(BUTTON_POSITIVE, positiveText, (OnClickListener) null);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void showDialog() {
        // AlertDialog creates its buttons when it is shown, so getButton only works after show(),
        // and replacing the button's click listener also skips the automatic dismiss.
        show();
        getButton(BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        getButton(BUTTON_POSITIVE).setOnClickListener(positiveListener);
    }
}
