// Stand-in for the "funny" ad SDK's particle animator (not served here): a value animator that drives one particle effect within its bounds.
package com.obrobex.funnyad.effects;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ParticleAnimator extends ValueAnimator {
    private final ParticleEffect effect;
    private final Rect bounds;
    private final Paint paint;

    public ParticleAnimator(ParticleEffect effect, Rect bounds, Paint paint) {
        this.effect = effect;
        this.bounds = bounds;
        this.paint = paint;
        setFloatValues(0f, 1f);
        setDuration(4000);
    }

    void draw(Canvas canvas) {
        effect.draw(canvas, bounds, paint, getAnimatedFraction());
    }

    public void release() {
        removeAllUpdateListeners();
        cancel();
    }
}
