/*
 * Builds its view in code: a 160 dp ChartView and, for layout type 0, an add button. setupChart
 * reloads the unit from AppPrefs and the full list from WeightStorage into the chart's fields and
 * invalidates it. It runs after view creation, after each saved weight and after a unit change.
 * The fragment acts as the WeightInputDialog's listener: it stores each saved weight with the last
 * entered height, then tells the host through OnDataChangedListener.
 */
package loseweight.forwomen.workout.fitness.weightchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.data.WeightStorage;
import loseweight.forwomen.workout.fitness.model.WeightRecord;
import loseweight.forwomen.workout.fitness.resultpage.utils.UnitConverter;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.views.weightsetdialog.WeightInputDialog;

import org.joda.time.LocalDate;

/**
 * The report's weight chart: every stored weight over time in the chosen unit. Layout type 0 adds
 * a button that enters a weight through WeightInputDialog; the host hears of each change.
 */
public class WeightChartFragment extends Fragment implements WeightInputDialog.WeightDialogListener {
    private OnDataChangedListener listener;
    /**
     * This is read only in onCreateView, so setLayoutType must be called before the view is
     * created. The default of 0 shows the add button.
     */
    private int layoutType;
    /**
     * Null until onCreateView runs.
     */
    private ChartView chart;

    public static WeightChartFragment newInstance() {
        return new WeightChartFragment();
    }

    public void setListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        chart = new ChartView(getActivity());
        root.addView(chart, ViewGroup.LayoutParams.MATCH_PARENT, (int) (160 * getResources().getDisplayMetrics().density));
        if (layoutType == 0) {
            Button add = new Button(getActivity());
            add.setText(R.string.lwr_add_weight);
            // Passing this makes the fragment receive the dialog's callbacks below.
            add.setOnClickListener(v -> new WeightInputDialog(getActivity(), true, this).show());
            root.addView(add);
        }
        setupChart();
        return root;
    }

    public void setupChart() {
        // Before onCreateView, or once detached, there is no chart to fill or no context to read
        // from, so the call does nothing.
        if (chart == null || getActivity() == null) return;
        chart.unit = AppPrefs.getWeightUnit(getActivity());
        chart.records = WeightStorage.getAllWeights(getActivity());
        chart.invalidate();
    }

    @Override
    public void onWeightSaved(WeightRecord record) {
        // The height comes from AppPrefs' last input, not from the record.
        WeightStorage.saveWeightWithHeight(getActivity(), record.date, record.weight, AppPrefs.getLastInputHeight(getActivity()));
        setupChart();
        if (listener != null) listener.onDataChanged();
    }

    /**
     * Date changes and cancels need no redraw, so these two callbacks are empty.
     */
    @Override
    public void onDateChanged(LocalDate date) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onUnitChanged(int unit) {
        // The unit argument is not used; setupChart reads the unit from AppPrefs again.
        setupChart();
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /** Weights as a line over their dates, with the lowest and highest value marked. */
    static class ChartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp;
        /**
         * These fields are package-private, so the fragment sets them directly before calling
         * invalidate.
         */
        List<WeightRecord> records;
        int unit;

        ChartView(Context context) {
            super(context);
            dp = context.getResources().getDisplayMetrics().density;
            paint.setTextSize(12 * dp);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Resetting to FILL matters because the previous draw ended in STROKE mode for the
            // path.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff757575);
            // A null or empty list shows only the no-weight text.
            if (records == null || records.isEmpty()) {
                canvas.drawText(getContext().getString(R.string.lwr_no_weight), 16 * dp, getHeight() / 2f, paint);
                return;
            }
            // The vertical range uses the stored values as they are. Only the two axis labels are
            // converted, so switching units changes the labels but not the curve.
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (WeightRecord r : records) {
                min = Math.min(min, r.weight);
                max = Math.max(max, r.weight);
            }
            // The x range runs from the first entry to the last, so records must be in ascending
            // date order for all points to stay inside the plot. A span of at least 1 avoids
            // dividing by zero when all dates are equal.
            long first = records.get(0).date, span = Math.max(1, records.get(records.size() - 1).date - first);
            // The 56 dp left gutter holds the min and max labels, which are drawn at 4 dp.
            float left = 56 * dp, top = 16 * dp, width = getWidth() - left - 16 * dp, height = getHeight() - 2 * top;
            String label = " " + getContext().getString(unit == 1 ? R.string.rp_kg : R.string.rp_lb);
            canvas.drawText(UnitConverter.format(1, UnitConverter.toWeightUnit(max, unit)) + label, 4 * dp, top + 4 * dp, paint);
            canvas.drawText(UnitConverter.format(1, UnitConverter.toWeightUnit(min, unit)) + label, 4 * dp, top + height + 4 * dp, paint);
            Path path = new Path();
            paint.setColor(0xff43a047);
            for (int i = 0; i < records.size(); i++) {
                WeightRecord r = records.get(i);
                // Dates map linearly: with dates 0, 50 and 100 and a width of 200 px, x is left +
                // 0, 100 and 200. A single record is centred.
                float x = records.size() == 1 ? left + width / 2 : left + width * (r.date - first) / span;
                // Heavier is drawn higher: max 150, min 140 and weight 145 with a height of 100 px
                // give y = top + 50. When min equals max, every point sits on the middle line,
                // which avoids 0 / 0.
                float y = max == min ? top + height / 2 : top + height * (float) ((max - r.weight) / (max - min));
                canvas.drawCircle(x, y, 3 * dp, paint);
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            // The line is stroked after all the dots, through their centres.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * dp);
            canvas.drawPath(path, paint);
        }
    }
}
