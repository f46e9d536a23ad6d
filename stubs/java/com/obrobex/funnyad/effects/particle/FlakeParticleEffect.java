// Stand-in for the "funny" ad SDK's flake particle effect (not served here): small squares falling through the bounds.
package com.obrobex.funnyad.effects.particle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obrobex.funnyad.effects.ParticleEffect;
import com.obrobex.funnyad.effects.ParticleResources;

public class FlakeParticleEffect extends ParticleEffect {
    public FlakeParticleEffect(Context context, ParticleResources res) {
        super(res, 4);
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, Paint paint, float fraction) {
        paint.setColor(0x99FFFFFF);
        for (int i = 0; i < COUNT; i++) {
            float x = column(bounds, i), y = bounds.top + bounds.height() * phase(fraction, i);
            canvas.drawRect(x - size, y - size, x + size, y + size, paint);
        }
    }
}
