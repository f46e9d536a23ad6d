/*
 * Base for AlertDialogs whose body is a layout chosen by the subclass, styled with
 * profile_dialog_theme.
 */
package loseweight.forwomen.workout.fitness.views.weightsetdialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import loseweight.forwomen.workout.fitness.R;

abstract public class LayoutDialog extends AlertDialog {

    abstract int getLayoutId();
    abstract void setUpViews();
    abstract void afterCreate();


    protected LayoutDialog(Context context) {
        super(context, R.style.profile_dialog_theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The view must be set before super.onCreate, which builds the dialog content; setUpViews
        // runs before that call and afterCreate after it.
        View v = inflater.inflate(getLayoutId(), null);
        setView(v);
        setUpViews();
        super.onCreate(savedInstanceState);
        afterCreate();
    }
}
