// Stand-in for the ad SDK's installed-app check under its older package (not served here): an installed app is blocked from self-promotion.
package com.obrobex.baseadlib.util;

import android.content.Context;

public class AdBlockChecker {
    public static boolean isBlocked(Context context, String packageName) {
        return com.obrobex.baseadlib.utils.AdBlockChecker.isAppInstalled(context, packageName);
    }
}
