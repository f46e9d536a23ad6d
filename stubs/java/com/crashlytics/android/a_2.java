// Stand-in for the Crashlytics kit under its obfuscated name (not served here): a kit handed to Fabric.
package com.crashlytics.android;

public class a_2 {
}
