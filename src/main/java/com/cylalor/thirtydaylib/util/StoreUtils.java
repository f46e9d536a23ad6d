/*
 * Lazily created singleton for the Play checks; the two intent builders are static and need no
 * instance.
 */
package com.cylalor.thirtydaylib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Google Play checks and store or browser links.
 */
public class StoreUtils {
    private static StoreUtils instance;

    public static synchronized StoreUtils getInstance() {
        if (instance == null) {
            instance = new StoreUtils();
        }
        return instance;
    }

    /**
     * True when Google Play services can serve the Google features (Fit, Drive).
     */
    public boolean isGooglePlayAvailable(Context context) {
        // Any status other than SUCCESS, including an outdated services version, gives false.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Opens url in the Play Store app; throws ActivityNotFoundException when none takes it.
     */
    public void openUrl(Activity activity, String url) {
        activity.startActivity(playStoreIntent(activity, url));
    }

    public static Intent playStoreIntent(Context context, String url) {
        // Setting the package limits the intent to the Play Store app, so without that app
        // startActivity finds no target.
        return browserIntent(context, url).setPackage("com.android.vending");
    }

    public static Intent browserIntent(Context context, String url) {
        // No package is set, so any app that handles ACTION_VIEW for the URL can open it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
