package com.dalrarix.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalrarix.lib.dialog.CustomAlertDialog;
import com.dalrarix.lib.listener.RateListener;

/**
 * The "rate us" dialog: Rate opens the app's store page, Later just closes.
 */
public class RateDialogHelper {
    public RateDialogHelper(Context context) {
    }

    public void showRateDialog(final Activity activity, final RateListener listener) {
        new CustomAlertDialog.ThemedBuilder(activity)
                .setTitle(R.string.lib_rate_title)
                .setMessage(R.string.lib_rate_message)
                .setPositiveButton(R.string.lib_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id = "details?id=" + activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + id)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + id)));
                        }
                        if (listener != null) {
                            listener.onRate(true);
                        }
                    }
                })
                .setNegativeButton(R.string.lib_rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onRate(false);
                        }
                    }
                })
                .show();
    }
}
