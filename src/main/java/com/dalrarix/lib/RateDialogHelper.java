/*
 * Builds the rating dialog from the lib_dialog_rate layout inside a CustomAlertDialog. The star
 * bar is read only when the positive button is tapped. The store app's market link is tried first,
 * and its web store page is the fallback. The constructor keeps nothing, so one helper can show
 * the dialog any number of times.
 */
package com.dalrarix.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.dalrarix.lib.dialog.CustomAlertDialog;
import com.dalrarix.lib.listener.RateListener;

/**
 * The "rate us" dialog with five stars: Rate with 4 or 5 stars opens the app's store page, a lower
 * rating is handed to the listener for feedback; Later just closes.
 */
public class RateDialogHelper {
    public RateDialogHelper(Context context) {
    }

    public void showRateDialog(final Activity activity, final RateListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.lib_dialog_rate, null);
        final RatingBar stars = (RatingBar) view.findViewById(R.id.lib_rate_stars);
        new CustomAlertDialog.ThemedBuilder(activity)
                .setTitle(R.string.lib_rate_title)
                .setMessage(R.string.lib_rate_message)
                .setView(view)
                .setPositiveButton(R.string.lib_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rating is a float, so any value under 4, such as 3.5, counts as low
                        // and the app is not left.
                        if (stars.getRating() < 4) {
                            if (listener != null) {
                                listener.onRate(false);
                            }
                            return;
                        }
                        // Both links use this app's own package name, so they always open the
                        // running app's store page.
                        String id = "details?id=" + activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + id)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + id)));
                        }
                        // The listener, which may be null, is told only after the store page was
                        // started.
                        if (listener != null) {
                            listener.onRate(true);
                        }
                    }
                })
                .setNegativeButton(R.string.lib_rate_later, null)
                .show();
    }
}
