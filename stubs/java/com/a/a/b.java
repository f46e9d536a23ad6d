// Stand-in for the logger's entry point under its obfuscated name (not served here): init gives its settings, which log the level set to android.util.Log.
package com.a.a;

import android.util.Log;

public class b {
    public static b a() {
        return new b();
    }

    public b a(a_2 logLevel) {
        Log.i("Logger", "log level " + logLevel);
        return this;
    }
}
