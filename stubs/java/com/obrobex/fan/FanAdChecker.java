// Stand-in for the Facebook Audience Network adapter pack's check (not served here): Facebook ads are enabled where the Facebook app is installed.
package com.obrobex.fan;

import android.content.Context;

import com.obrobex.baseadlib.utils.AdBlockChecker;

public class FanAdChecker {
    public static boolean isFanEnabled(Context context) {
        return AdBlockChecker.isAppInstalled(context, "com.facebook.katana");
    }
}
