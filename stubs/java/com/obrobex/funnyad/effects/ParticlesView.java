// Stand-in for the "funny" ad SDK's particles view (not served here): a view that runs its particle animators and draws them each frame.
package com.obrobex.funnyad.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class ParticlesView extends View {
    private volatile List<? extends ParticleAnimator> animators;

    public ParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimators(List<? extends ParticleAnimator> animators) {
        this.animators = animators;
    }

    public void start() {
        List<? extends ParticleAnimator> list = animators;
        if (list == null) return;
        for (ParticleAnimator a : list) {
            a.addUpdateListener(animation -> invalidate());
            a.start();
        }
    }

    public void stop() {
        List<? extends ParticleAnimator> list = animators;
        if (list == null) return;
        for (ParticleAnimator a : list) a.cancel();
    }

    public void release() {
        animators = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<? extends ParticleAnimator> list = animators;
        if (list == null) return;
        for (ParticleAnimator a : list) a.draw(canvas);
    }
}
