// Stand-in for Fabric (not served here): keeps the kits the app starts it with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Fabric {
    public static final List<Object> kits = new CopyOnWriteArrayList<>();

    /**
     * Only stores the kits and starts none of them, unlike Fabric, whose with() sets up its shared
     * instance and initializes each kit.
     */
    public static void with(Context context, Object... kits) {
        Fabric.kits.addAll(Arrays.asList(kits));
    }
}
