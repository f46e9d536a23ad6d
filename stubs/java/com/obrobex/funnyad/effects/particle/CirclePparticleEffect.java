// Stand-in for the "funny" ad SDK's circle particle effect (not served here): circles rising through the bounds.
package com.obrobex.funnyad.effects.particle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obrobex.funnyad.effects.ParticleEffect;
import com.obrobex.funnyad.effects.ParticleResources;

public class CirclePparticleEffect extends ParticleEffect {
    public CirclePparticleEffect(Context context, ParticleResources res) {
        super(res, 6);
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, Paint paint, float fraction) {
        paint.setColor(0x66FFC107);
        for (int i = 0; i < COUNT; i++) {
            canvas.drawCircle(column(bounds, i), bounds.bottom - bounds.height() * phase(fraction, i), size, paint);
        }
    }
}
