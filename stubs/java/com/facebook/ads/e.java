// Stand-in for Facebook Audience Network's ad settings under its obfuscated name (not served here): keeps the test device hashes added.
package com.facebook.ads;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class e {
    public static final Set<String> testDevices = new CopyOnWriteArraySet<>();

    public static void a(String deviceHash) {
        testDevices.add(deviceHash);
    }
}
