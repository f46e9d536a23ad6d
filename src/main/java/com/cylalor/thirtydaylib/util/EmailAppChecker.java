/*
 * Lazily created singleton that checks two fixed package names through the package manager.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

/**
 * Tells whether the Gmail or the stock e-mail app is installed.
 */
public class EmailAppChecker {
    private static EmailAppChecker instance;

    public static synchronized EmailAppChecker getInstance() {
        if (instance == null) {
            instance = new EmailAppChecker();
        }
        return instance;
    }

    public boolean isGmailAvailable(Context context) {
        return isInstalled(context, "com.google.android.gm");
    }

    public boolean isEmailAppAvailable(Context context) {
        return isInstalled(context, "com.android.email");
    }

    private boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws when the package is not installed; any exception counts as not
            // installed, so both methods never throw.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
