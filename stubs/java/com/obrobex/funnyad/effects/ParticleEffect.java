// Stand-in for the "funny" ad SDK's particle effect (not served here): draws its particles at a point of the animation.
package com.obrobex.funnyad.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class ParticleEffect {
    protected static final int COUNT = 12;
    protected final float size;

    protected ParticleEffect(ParticleResources res, float size) {
        this.size = size * res.density;
    }

    /** fraction runs from 0 to 1 over one round of the animation. */
    public abstract void draw(Canvas canvas, Rect bounds, Paint paint, float fraction);

    protected float column(Rect bounds, int i) {
        return bounds.left + bounds.width() * ((i * 5 % COUNT) + 0.5f) / COUNT;
    }

    protected float phase(float fraction, int i) {
        return (fraction + (float) i / COUNT) % 1f;
    }
}
