/*
 * Gates work on the WRITE_EXTERNAL_STORAGE permission. checkStoragePermission calls
 * onPermissionGranted at once when the permission is held. Otherwise it decides whether the user
 * has blocked the request, may show a rationale dialog, and then requests the permission, opens
 * the app settings screen, or reports denial. Subclasses get the outcome through
 * onPermissionGranted and onPermissionDenied. The pending request is kept so
 * onRequestPermissionsResult can pass the system's answer to it.
 */
package com.cylalor.thirtydaylib.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.data.AdConfig;
import com.cylalor.thirtydaylib.dialog.RationaleDialog;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.permission.PermissionCallback;
import com.cylalor.thirtydaylib.util.permission.PermissionHelper;

/**
 * Base activity that checks the storage permission before continuing.
 */
public abstract class MediaPermissionActivity extends BaseActivity {
    private PermissionHelper.PermissionRequest permissionRequest;

    private PermissionHelper.PermissionRequest buildPermissionRequest(int rc, String... permission) {
        // The granted and denied callbacks are attached before request(rc), so the later result
        // reaches the subclass hooks.
        PermissionHelper.PermissionRequest request = PermissionHelper.with(this).permissions(permission);
        request.onGranted(new PermissionCallback() {
            @Override
            protected void onResult() {
                onPermissionGranted();
            }
        }).onDenied(new PermissionCallback() {
            @Override
            protected void onResult() {
                onPermissionDenied();
            }
        }).request(rc);

        return request;
    }

    private void handlePermissionRequest(final String permission, final boolean blocked, final boolean openSettings) {
        // A blocked request with no settings option is denied at once, with no dialog.
        if (blocked && !openSettings) {
            onStorageStateChecked(blocked, openSettings);
            return;
        }

        // When the permission guide is turned off, the rationale dialog is skipped and the flow
        // continues directly.
        if (!AdConfig.isPermissionGuideEnabled(this)) {
            onStorageStateChecked(blocked, openSettings);
            return;
        }

        showRationale(permission, new RationaleDialog.RationaleListener() {
            @Override
            public void onConfirm() {
                onStorageStateChecked(blocked, openSettings);
            }

            @Override
            public void onCancel() {
                // Cancelling the rationale counts as a denial.
                onPermissionDenied();
            }
        });
    }

    private void onStorageStateChecked(boolean blocked, boolean openSettings) {
        // Blocked with openSettings opens this app's details page in system settings; not blocked
        // starts a request with code 7001.
        if (blocked) {
            if (!openSettings) {
                onPermissionDenied();
            } else {
                openAppSettings();
            }
        } else {
            permissionRequest = buildPermissionRequest(7001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void showRationale(String permission, RationaleDialog.RationaleListener rationaleListener) {
        try {
            RationaleDialog rationale = new RationaleDialog(this, permission);
            rationale.setListener(rationaleListener);
            rationale.showDialog();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionRequest != null) {
            // Only answers to a request made here clear the first-ask flag and go to the helper;
            // super always receives them.
            PrefUtils.putBoolean(this, "first_time_ask_permission", false);
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected abstract void onPermissionGranted();

    protected abstract void onPermissionDenied();

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        startActivity(intent);
    }


    public void checkStoragePermission(String actionName, boolean openSettings) {
        if (!PermissionHelper.with(this).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // if STORAGE permission is not granted, then show the dialog
            // first check if this app is fresh, first ask this permission
            boolean fresh = PrefUtils.getBoolean(this, "first_time_ask_permission", true);
            // The first-ask flag stays true until a permission result arrives, so a fresh install
            // always takes the normal path.
            if (fresh) {
                // show the normal rational dialog
                handlePermissionRequest(actionName, false, openSettings);
            } else {
                // judge if user has clicked on don't request again
                boolean showRequest = PermissionHelper.with(this).isPermanentlyDenied(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                // Only a permanently denied permission takes the blocked path, which may lead to
                // the settings page.
                if (!showRequest) {
                    // show the normal rational dialog
                    handlePermissionRequest(actionName, false, openSettings);
                } else {
                    // show the blocked rational dialog
                    handlePermissionRequest(actionName, true, openSettings);
                }
            }
        } else {
            onPermissionGranted();
        }
    }
}
