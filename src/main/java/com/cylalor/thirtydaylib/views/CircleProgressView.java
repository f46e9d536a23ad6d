/*
 * Draws a progress ring of a fixed pixel size: a grey track and a coloured arc that starts at the
 * top. The fraction filled comes from one of two sources. With a CountChangeListener, elapsed time
 * is totalSeconds minus the listener's current count, and that count is drawn in the centre.
 * Without one, elapsed time is the elapsedSeconds from updateProgress plus, while isCounting, the
 * wall-clock time since that call. Nothing here schedules a redraw, so the caller must invalidate
 * the view or call updateProgress to move the ring.
 */
package com.cylalor.thirtydaylib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Count-down circle: an arc that fills over setSpeed seconds as the listener's count, shown in the
 * middle, runs down. Without a listener it follows updateProgress, moving on with each redraw while
 * isCounting.
 */
public class CircleProgressView extends View {
    public interface CountChangeListener {
        int getCount();
    }

    public boolean isCounting;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int color;
    private int direction;
    private int totalSeconds = 1;
    private int elapsedSeconds;
    private long updateTime;
    private CountChangeListener countChangeListener;

    public CircleProgressView(Context context, int size, int color) {
        super(context);
        this.size = size;
        this.color = color;
    }

    /**
     * 0 fills clockwise, any other value anticlockwise.
     */
    public void setProgressDirection(int direction) {
        this.direction = direction;
    }

    public void setCountChangeListener(CountChangeListener listener) {
        this.countChangeListener = listener;
    }

    public void setSpeed(int totalSeconds) {
        // Values below 1 become 1, so the division in onDraw never divides by zero.
        this.totalSeconds = Math.max(totalSeconds, 1);
    }

    public void updateProgress(int elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
        // The timestamp lets onDraw add the seconds that have passed since this update while
        // isCounting is true.
        updateTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's constraints are ignored; the view always asks for size by size pixels.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a sixteenth of the size and the oval is inset by that much. For example, a
        // 160 px view gets a 10 px stroke centred on a 10..150 oval.
        float stroke = size / 16f;
        bounds.set(stroke, stroke, size - stroke, size - stroke);
        float elapsed = countChangeListener != null ? totalSeconds - countChangeListener.getCount()
                : elapsedSeconds + (isCounting ? (System.currentTimeMillis() - updateTime) / 1000f : 0);
        // The sweep is capped at a full circle. With a 30-second speed and a count of 20, the
        // sweep is 10 / 30 * 360 = 120 degrees.
        float sweep = Math.min(elapsed / totalSeconds, 1f) * 360;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(bounds, paint);
        paint.setColor(color);
        // An angle of -90 starts at twelve o'clock, and a negative sweep draws anticlockwise.
        canvas.drawArc(bounds, -90, direction == 0 ? sweep : -sweep, false, paint);
        if (countChangeListener != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(size / 3f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(countChangeListener.getCount()), size / 2f,
                    size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
