// Stand-in for the ad SDK's installed-app check (not served here): asks the package manager whether an app is installed.
package com.obrobex.baseadlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AdBlockChecker {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
