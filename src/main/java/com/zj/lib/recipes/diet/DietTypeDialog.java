/*
 * Shows an alert dialog that holds the diet-type list and Done/Cancel buttons. Done compares the
 * adapter's selection with the stored diet type. Only on a change does it log analytics, save the
 * new type and notify the listener, and then it dismisses the dialog. Cancel dismisses without
 * saving. A new adapter is built on each show and reads preferences then, so each show starts from
 * the saved choice.
 */
package com.zj.lib.recipes.diet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zj.lib.recipes.R;
import com.zj.lib.recipes.prefs.RecipesPrefs;
import com.zj.lib.recipes.util.AnalyticsTracker;
import com.zj.lib.recipes.util.RecipesAnalytics;

public class DietTypeDialog {

    public interface OnDietChangedListener {
        void onDietChanged();
    }

    public void show(final Context context, final OnDietChangedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.recipes_alert_dialog_theme);
        // Inflated without a parent because the builder attaches the view to the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_diet_type, null);
        builder.setView(view);

        // The dialog is created before the button listeners so that both click handlers can
        // dismiss it through this final reference.
        final AlertDialog dialog = builder.create();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);

        final DietTypeAdapter adapter = new DietTypeAdapter(context);
        recyclerView.setAdapter(adapter);

        Button confirmBtn = (Button) view.findViewById(R.id.btn_done);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving, logging and the callback are skipped when the selection equals the
                // stored type, so the listener fires only on a real change.
                if (RecipesPrefs.getDietType(context) != adapter.getSelectedType()) {
                    AnalyticsTracker.logEvent(context, "素食对话框", "选择DietType", "" + adapter.getSelectedType());
                    RecipesAnalytics.getInstance().log("素食对话框-选择DietType" + adapter.getSelectedType());

                    RecipesPrefs.setDietType(context, adapter.getSelectedType());

                    // The listener may be null; the new type is still saved.
                    if (listener != null) {
                        listener.onDietChanged();
                    }
                }
                dialog.dismiss();
            }
        });

        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Any exception from show() is caught and printed rather than passed to the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
