// Stand-in for the Crashlytics NDK kit (not served here): a kit handed to Fabric.
package com.crashlytics.android.ndk;

/**
 * Empty here, unlike the library class, which extends Fabric's Kit.
 */
public class CrashlyticsNdk {
}
