/*
 * Draws a fixed-height horizontal BMI scale. onDraw maps every band limit and the current value
 * through xOf onto the width left after 12 dp side insets, then paints bands, labels and marker
 * with one shared Paint. Each setter stores its value and calls invalidate, so the next draw uses
 * it.
 */
package loseweight.forwomen.workout.fitness.resultpage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Locale;

/**
 * BMI scale from 15 to 40 in the six WHO bands, with a marker and the value above it and the
 * band limits from 18.5 up below it in the unit text colour.
 */
public class BMIView extends View {
    /**
     * LIMITS holds one more entry than COLORS, so band i runs from LIMITS[i] to LIMITS[i + 1].
     */
    private static final float[] LIMITS = {15, 16, 18.5f, 25, 30, 35, 40};
    private static final int[] COLORS = {0xff4a90e2, 0xff50c8e8, 0xff45c36b, 0xfff5c842, 0xfff59142, 0xffe8483f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private double bmiValue;
    private int backgroundColor = Color.TRANSPARENT;
    private int unitTextColor = Color.GRAY;

    public BMIView(Context context) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBMIValue(double bmiValue) {
        this.bmiValue = bmiValue;
        invalidate();
    }

    public void setViewBackGroundColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // colour setters need a parseable colour string.
        backgroundColor = Color.parseColor(color);
        invalidate();
    }

    public void setUnitTextColor(String color) {
        unitTextColor = Color.parseColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec, but the height is always 64 dp, whatever the parent
        // asks for.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (64 * dp));
    }

    private float xOf(double bmi, float left, float width) {
        // The value is clamped to 15..40 and then mapped linearly: BMI 27.5 lands at (27.5 - 15) /
        // 25 = 0.5, the middle, while 12 and 45 sit at the two ends.
        return left + width * (float) ((Math.max(15, Math.min(40, bmi)) - 15) / 25);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        float left = 12 * dp, width = getWidth() - 24 * dp, top = 26 * dp, bottom = 38 * dp;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            canvas.drawRect(xOf(LIMITS[i], left, width), top, xOf(LIMITS[i + 1], left, width), bottom, paint);
            // The colour switches after each band so that the label uses the text colour; the next
            // band sets its own colour again.
            paint.setColor(unitTextColor);
            // The labels at 15 and 16 are skipped. String.valueOf(25f) is "25.0", so dropping ".0"
            // prints "25", while "18.5" stays as it is. The loop only reaches LIMITS[5], so 40
            // gets no label.
            if (i > 1) canvas.drawText(String.valueOf(LIMITS[i]).replace(".0", ""), xOf(LIMITS[i], left, width), bottom + 16 * dp, paint);
        }
        // The default of 0 means no value has been set yet, and then neither marker nor number is
        // drawn.
        if (bmiValue > 0) {
            float x = xOf(bmiValue, left, width);
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(x - dp, top - 4 * dp, x + dp, bottom + 4 * dp, paint);
            canvas.drawText(String.format(Locale.ENGLISH, "%.1f", bmiValue), x, top - 8 * dp, paint);
        }
    }
}
