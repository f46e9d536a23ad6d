// Stand-in for the ad SDK's banner listener under its obfuscated name (not served here): told when the ad is clicked, fails or its view loads.
package com.obrobex.baseadlib.a.b;

import android.content.Context;
import android.view.View;

import com.obrobex.baseadlib.a.b_2;

public interface d {
    void a(Context context);

    void a(Context context, b_2 error);

    void a(Context context, View view);
}
