// Stand-in for Google Play services' ConnectionResult (the Play services client is replaced as a whole, see README): the outcome of a client connection.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    private final int code;

    public ConnectionResult(int code) {
        this.code = code;
    }

    /** The stand-in has no sign-in screen to resolve with. */
    public boolean hasResolution() {
        return false;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return code == SUCCESS ? null : "Google Play services error " + code;
    }

    /** Starts nothing: hasResolution() is false, there is no resolution. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
