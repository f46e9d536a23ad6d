// Stand-in for the "funny" ad SDK's particle animator under its obfuscated name (not served here): the same animator.
package com.obrobex.funnyad.effects;

import android.graphics.Paint;
import android.graphics.Rect;

public class d extends ParticleAnimator {
    public d(ParticleEffect effect, Rect bounds, Paint paint) {
        super(effect, bounds, paint);
    }
}
