/*
 * Draws one day cell from the DayStamp passed to setData, in layers: an optional filled disc, an
 * optional ring, then the number. The number's colour depends on both the stamp and the month the
 * cell was built for. The size comes from the constructor as LinearLayout params.
 */
package loseweight.forwomen.workout.fitness.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import loseweight.forwomen.workout.fitness.model.DayStamp;

/**
 * One cell of the history calendar: the day number, a green disc on workout days, a ring on the
 * selected day, and grey numbers for days outside the shown month.
 */
public class DayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int monthOfCell;
    private DayStamp dayStamp;

    public DayView(Context context, int width, int height, int monthOfCell) {
        super(context);
        this.monthOfCell = monthOfCell;
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(DayStamp dayStamp) {
        this.dayStamp = dayStamp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until setData is called nothing is drawn, not even the number.
        if (dayStamp == null) return;
        // The radius is 80% of the smaller half-side: a 40 x 50 px cell gives r = 16 px.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        // A null exercise list and an empty one both count as a day without a workout.
        boolean worked = dayStamp.exercises != null && !dayStamp.exercises.isEmpty();
        if (worked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff43a047);
            canvas.drawCircle(cx, cy, r, paint);
        }
        // The ring is drawn after the disc so it stays visible on top of it; its stroke width is
        // an eighth of the radius.
        if (dayStamp.active) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 8);
            paint.setColor(0xffff6f00);
            canvas.drawCircle(cx, cy, r, paint);
        }
        // The style must go back to FILL, because the ring left the paint in stroke mode and the
        // text would otherwise be outlined.
        paint.setStyle(Paint.Style.FILL);
        // White text on the green disc wins regardless of month; otherwise, days outside
        // monthOfCell are greyed.
        paint.setColor(worked ? Color.WHITE : dayStamp.month == monthOfCell ? 0xff333333 : 0xffbdbdbd);
        paint.setTextSize(r * 0.8f);
        // Subtracting half of descent + ascent (ascent is negative) shifts the baseline so the
        // glyphs centre vertically on cy.
        canvas.drawText(String.valueOf(dayStamp.day), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
