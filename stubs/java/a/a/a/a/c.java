// Stand-in for Fabric under its obfuscated name (not served here): keeps the kits the app starts it with.
package a.a.a.a;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {
    public static final List<Object> kits = new CopyOnWriteArrayList<>();

    public static void a(Context context, Object... kits) {
        c.kits.addAll(Arrays.asList(kits));
    }
}
