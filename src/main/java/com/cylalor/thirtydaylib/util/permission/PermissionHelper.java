/*
 * Wraps the support library's runtime permission calls around a single activity. A
 * PermissionRequest holds its permissions, two callbacks and a request code, and request shows the
 * system prompt. The activity must pass its own onRequestPermissionsResult arguments to that same
 * PermissionRequest object so that the right callback runs. hasPermission and isPermanentlyDenied
 * only read the current state and never prompt.
 */
package com.cylalor.thirtydaylib.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission requests: with(activity).permissions(...).onGranted(..).onDenied(..).request(code),
 * with the activity's results handed to the request.
 */
public class PermissionHelper {
    private final Activity activity;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when one of the permissions is refused and the system will no longer ask for it.
     */
    public boolean isPermanentlyDenied(String[] permissions) {
        for (String permission : permissions) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again. A permission that was never requested
            // therefore also counts as denied here.
            if (!hasPermission(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public PermissionRequest permissions(String... permissions) {
        return new PermissionRequest(permissions);
    }

    public class PermissionRequest {
        private final String[] permissions;
        private PermissionCallback grantedCallback;
        private PermissionCallback deniedCallback;
        private int requestCode;

        private PermissionRequest(String[] permissions) {
            this.permissions = permissions;
        }

        public PermissionRequest onGranted(PermissionCallback callback) {
            grantedCallback = callback;
            return this;
        }

        public PermissionRequest onDenied(PermissionCallback callback) {
            deniedCallback = callback;
            return this;
        }

        public void request(int requestCode) {
            // The code is kept so that onRequestPermissionsResult can ignore the results of other
            // requests.
            this.requestCode = requestCode;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) {
                return;
            }
            // An empty result array counts as denied. Otherwise every result must be granted, so
            // one grant plus one denial runs the denied callback.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PermissionCallback callback = granted ? grantedCallback : deniedCallback;
            // Either callback may be left unset, and then nothing runs.
            if (callback != null) {
                callback.onResult();
            }
        }
    }
}
