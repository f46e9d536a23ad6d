// Stand-in for the "funny" ad SDK's particle resources (not served here): the screen density the particles are sized by.
package com.obrobex.funnyad.effects;

import android.content.Context;

public class ParticleResources {
    final float density;

    public ParticleResources(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
}
