// Stand-in for the Crashlytics NDK kit under its obfuscated name (not served here): a kit handed to Fabric.
package com.crashlytics.android.ndk;

public class b {
}
