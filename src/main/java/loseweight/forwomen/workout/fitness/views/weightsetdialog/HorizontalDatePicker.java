/*
 * Wraps a horizontal RecyclerView backed by a DateAdapter into a scrollable strip of days. When a
 * scroll comes to rest, recenter picks the middle fully visible day, clamps it to maxDate, jumps
 * it to a fixed offset and selects it. Tapping a day not after maxDate selects it and jumps to it
 * the same way. The picker's maxDate and the adapter's copy are kept equal only through
 * setMaxDate, and both the tap check and the clamp rely on it. Each setter forwards to the adapter
 * and triggers a full rebind.
 */
package loseweight.forwomen.workout.fitness.views.weightsetdialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;

import org.joda.time.LocalDate;

public class HorizontalDatePicker extends LinearLayout {

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Taps on days after this are ignored and recenter never lands past it; it defaults to today,
     * like the adapter's own copy.
     */
    private LocalDate maxDate = new LocalDate();

    public HorizontalDatePicker(Context context) {
        super(context);
        init();
    }

    public HorizontalDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HorizontalDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Run by every constructor: inflates the layout into this view, gives the RecyclerView a
     * horizontal layout manager and a default DateAdapter, then installs the scroll and click
     * handling.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.horizontal_date_picker, this, true);
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        DateAdapter adapter = new DateAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Scrolls so the initially selected day, today by default, sits at half the RecyclerView's
        // width as measured at this point.
        int position = adapter.positionOf(adapter.getSelectedDate());
        int width = recyclerView.getMeasuredWidth();
        layoutManager.scrollToPositionWithOffset(position, width/2);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Only the idle state triggers recentering, so the strip snaps to a day once a
                    // drag or fling has fully stopped.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Log.d("HorizontalDatePicker", "Scroll state idle");
                        recenter(recyclerView);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Log.d("HorizontalDatePicker", "Scroll state dragging");
                        break;
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        ItemClickSupport.from(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
                // Days after maxDate stay unselectable.
                if (!adapter.dateAt(position).isAfter(maxDate)) {
                    adapter.selectDate(adapter.dateAt(position));
                    // The listener is detached around the jump so the repositioning cannot reach
                    // onScrollStateChanged and run recenter.
                    recyclerView.removeOnScrollListener(scrollListener);
                    Log.d("HorizontalDatePicker", "Click:" + position);
                    scrollToCenter(recyclerView, position);
                    recyclerView.addOnScrollListener(scrollListener);
                }
            }
        });
    }

    private void scrollToCenter(RecyclerView recyclerView, int centerpos) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The offset is half of what AppDataHelper.dpToPx returns for 250; it places the item's
        // leading edge that many pixels from the start of the list.
        int width = AppDataHelper.dpToPx(getContext(), 250.0F);
        this.recyclerView.removeOnScrollListener(scrollListener);
        layoutManager.scrollToPositionWithOffset(centerpos, width / 2);
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Selects the day in the middle of the completely visible items and snaps it into place.
     */
    private void recenter(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible= layoutManager.findLastCompletelyVisibleItemPosition();
        int centerpos;
        Log.e("HorizontalDatePicker", "First:" + firstVisible
                + "Last:" + lastVisible);

        // The middle index comes from integer halving: first 3 and last 10 give range 7 and center
        // 3 + 3 = 6, and first 3 and last 9 give range 6 and center 6.
        int range = lastVisible-firstVisible;
        if ((range & 1) == 0) {
            // The range is even
            centerpos = firstVisible + range/2;
        } else {
            centerpos = firstVisible + (range-1)/2;
        }

        // Keeps the snapped selection from landing on a day after maxDate.
        int maxPos = adapter.positionOf(maxDate);
        if (centerpos > maxPos) {
            centerpos = maxPos;
        }

        scrollToCenter(recyclerView, centerpos);
        Log.e("HorizontalDatePicker", "NewCenter:" + centerpos);
        adapter.selectDate(adapter.dateAt(centerpos));
    }

    /**
     * A full rebind is needed because a new start date changes the date shown at every position.
     */
    public void setStartDate(LocalDate startDate) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setStartDate(startDate);
        adapter.notifyDataSetChanged();
    }

    public void setEndDate(LocalDate endDate) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setEndDate(endDate);
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates both copies of maxDate: this one for taps and recentering, and the adapter's for
     * coloring.
     */
    public void setMaxDate(LocalDate maxDate) {
        this.maxDate = maxDate;
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setMaxDate(maxDate);
        adapter.notifyDataSetChanged();
    }

    /**
     * selectDate ignores an unchanged date, but the strip still jumps to center it.
     */
    public void setSelectedDate(LocalDate selectedDate) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.selectDate(selectedDate);
        int position = adapter.positionOf(adapter.getSelectedDate());
        scrollToCenter(recyclerView, position);
    }

    public void setSelectedDateChangeListener(DateAdapter.DateRangeListener listener) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setDateListener(listener);
    }

    public void setDateRange(LocalDate startDate, LocalDate endDate) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setStartDate(startDate);
        adapter.setEndDate(endDate);
        adapter.notifyDataSetChanged();
    }
}
