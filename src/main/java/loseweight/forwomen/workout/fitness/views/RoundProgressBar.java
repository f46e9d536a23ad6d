/*
 * Draws from four fields that each setter updates before calling invalidate: a full track ring,
 * then an arc in the progress colour over it, then the percentage text in the middle. One Paint is
 * used throughout, with its style set before each step.
 */
package loseweight.forwomen.workout.fitness.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100) and shows it as "n%".
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int circleColor = 0xffe0e0e0;
    private int circleProgressColor = 0xff43a047;
    private int textColor = 0xff43a047;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCricleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        circleProgressColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side is used, so in a non-square view the ring sits in the top-left square;
        // the stroke is a tenth of that side.
        float size = Math.min(getWidth(), getHeight()), stroke = size / 10;
        // Insetting by half the stroke keeps the stroke inside the view: a 100 px side gives a 10
        // px stroke and an oval from 5 to 95.
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(circleColor);
        canvas.drawOval(oval, paint);
        paint.setColor(circleProgressColor);
        // -90 degrees is twelve o'clock, and the sweep is 3.6 degrees per unit, so progress 25
        // sweeps 90 degrees clockwise. The value is not clamped here.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 4);
        // The text is centred vertically by the same descent + ascent offset, on the centre of the
        // square.
        canvas.drawText(progress + "%", size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
