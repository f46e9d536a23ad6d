// Stand-in for Google Play services' GooglePlayServicesUtil (the Play services client is replaced as a whole, see README): the stand-in client is always present, so services are available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Missing, updating, disabled, invalid or out-of-date services are the user-recoverable errors. */
    public static boolean isUserRecoverableError(int code) {
        return code == 1 || code == 2 || code == 3 || code == 9 || code == 18;
    }

    /**
     * The dialog has only a message and an OK button, while the real one offers to install or
     * update the services.
     */
    public static Dialog getErrorDialog(int code, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(new ConnectionResult(code).getErrorMessage())
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
