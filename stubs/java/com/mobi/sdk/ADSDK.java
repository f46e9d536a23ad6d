// Stand-in for the Altamob SDK's entry point (not served here): one instance per process, which must be initialised before ads load.
package com.mobi.sdk;

import android.content.Context;

public class ADSDK {
    private static ADSDK instance;
    boolean initialized;

    public static synchronized ADSDK getInstance(Context context) {
        if (instance == null) instance = new ADSDK();
        return instance;
    }

    public void init() {
        initialized = true;
    }
}
