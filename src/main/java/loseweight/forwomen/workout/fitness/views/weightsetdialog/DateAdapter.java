/*
 * Feeds a horizontal RecyclerView one item per calendar day from startDate to endDate inclusive. A
 * position maps to startDate plus that many days, and a date maps back by counting days. Each item
 * shows the day of month over the today label or a short weekday name, colored by whether it is
 * selected, after maxDate, or neither. selectDate moves the selection, rebinds the two affected
 * items and reports the old and new dates to the listener. Changing the start or end date shifts
 * every position, so callers must notify the adapter afterwards.
 */
package loseweight.forwomen.workout.fitness.views.weightsetdialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import loseweight.forwomen.workout.fitness.R;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {
    private Context context;
    private LocalDate startDate;
    private LocalDate endDate;
    private LocalDate selectedDate;
    private DateRangeListener dateListener;
    /**
     * Days after this are drawn in gray_d6; it defaults to the day the adapter is built.
     */
    private LocalDate maxDate;

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView valueText;
        public TextView abbrText;

        public DateViewHolder(View v) {
            super(v);
            valueText = (TextView) v.findViewById(R.id.value_text);
            abbrText = (TextView)  v.findViewById(R.id.abbr_text);
        }
    }

    public DateAdapter(Context context) {
        // Defaults to the current year with today selected: in a 365-day year getItemCount gives
        // 365 + 1 = 366 items, the last being the 1st of next year.
        this(context, new LocalDate().withDayOfYear(1), new LocalDate().plusYears(1).withDayOfYear(1), new LocalDate());
    }

    public DateAdapter(Context context, LocalDate startDate, LocalDate endDate, LocalDate initialDate) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.selectedDate = initialDate;
        this.maxDate = new LocalDate();
    }

    public void setMaxDate(LocalDate date) {
        this.maxDate = date;
    }

    public void setDateListener(DateRangeListener listener) {
        this.dateListener = listener;
    }

    public void setStartDate(LocalDate date) {
        this.startDate = date;
    }

    public void setEndDate(LocalDate date) {
        this.endDate = date;
    }

    public LocalDate getSelectedDate() {
        return selectedDate;
    }

    public void selectDate(LocalDate date) {
        if (!selectedDate.isEqual(date)) {
            LocalDate prevSelected = selectedDate;
            int previousPostion = positionOf(selectedDate);
            selectedDate = date;
            // Both the old and new positions are rebound so the green highlight moves from one
            // item to the other.
            notifyItemChanged(previousPostion);
            notifyItemChanged(positionOf(selectedDate));

            if (this.dateListener != null) {
                // The listener receives the previous date as start and the new one as end.
                dateListener.onDateRangeChanged(prevSelected, selectedDate);
            }
        }
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
// create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.date_item, parent, false);

        return new DateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        LocalDate now = new LocalDate();
        LocalDate date = startDate.plusDays(position);
        holder.valueText.setText("" + date.getDayOfMonth());

        if (date.isEqual(now)) {
            holder.abbrText.setText(context.getString(R.string.today));
        } else {
            holder.abbrText.setText(date.dayOfWeek().getAsShortText(context.getResources().getConfiguration().locale));
        }

        // Selection is checked before maxDate, so a selected day after maxDate is still green.
        if (date.isEqual(selectedDate)) {
            holder.valueText.setTextColor(context.getResources().getColor(R.color.green));
            holder.abbrText.setTextColor(context.getResources().getColor(R.color.green));
        } else if (date.isAfter(maxDate)) {
            holder.valueText.setTextColor(context.getResources().getColor(R.color.gray_d6));
            holder.abbrText.setTextColor(context.getResources().getColor(R.color.gray_d6));
        } else {
            holder.valueText.setTextColor(context.getResources().getColor(R.color.gray_6d));
            holder.abbrText.setTextColor(context.getResources().getColor(R.color.gray_6d));
        }
    }

    @Override
    public int getItemCount() {
        return Days.daysBetween(startDate, endDate).getDays() + 1;
    }

    public int positionOf(LocalDate date) {
        // Counts whole days from startDate: if startDate is the 1st of a month, the 10th is
        // position 9, and dates before startDate give negative positions.
        return Days.daysBetween(startDate, date).getDays();
    }

    public LocalDate dateAt(int pos) {
        return startDate.plusDays(pos);
    }

    public interface DateRangeListener {
        public void onDateRangeChanged(LocalDate start, LocalDate end);
    }
}
