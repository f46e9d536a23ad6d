/*
 * Lazily created singleton. The shared text is the subject, a space, and then the store page
 * address ending in this app's package name, passed to WorkoutUtils.share together with the
 * subject.
 */
package com.cylalor.thirtydaylib.util;

import android.app.Activity;

/**
 * Shares the app's store link.
 */
public class ShareUtils {
    private static ShareUtils instance;

    public static synchronized ShareUtils getInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    public void share(Activity activity, String subject) {
        WorkoutUtils.share(activity, subject,
                subject + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }
}
