/*
 * Replaces whatever fragment is in a container with the given one under a tag and commits the
 * transaction, printing and swallowing any exception.
 */
package com.zj.lib.recipes.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

    public static void replaceFragment(FragmentManager fragmentManager,
                                       int containerViewId, Fragment fragment, String tag) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(containerViewId, fragment, tag);
            // commit() schedules the change rather than applying it at once, and throws if the
            // activity state was already saved; that exception is caught below, so the fragment is
            // then not shown.
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
