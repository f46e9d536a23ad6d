// Stand-in for the Crashlytics kit (not served here): a kit handed to Fabric.
package com.crashlytics.android;

/**
 * Empty here, unlike the Crashlytics library class, which extends Fabric's Kit.
 */
public class Crashlytics {
}
