/*
 * Shows the saved reminders and lets the user add one through a time picker. onCreate reads the
 * launch flag, binds the views, and then setupReminders parses the JSON array stored under
 * "reminders", sorts it with ReminderComparator and hands the list to ReminderAdapter. Adding a
 * reminder runs from the button to showTimePicker and then to onTimeSet, which appends the item,
 * re-sorts, notifies and saves through the adapter, refreshes ReminderManager and opens the
 * repeat-days dialog. Back and Up both finish the screen, but first start LWIndexActivity when the
 * screen came from a notification and LWIndexActivity.isActive is false.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.utils.ReminderComparator;
import loseweight.forwomen.workout.fitness.utils.reminder.ReminderAdapter;
import loseweight.forwomen.workout.fitness.utils.reminder.ReminderItem;
import loseweight.forwomen.workout.fitness.utils.reminder.ReminderManager;
import loseweight.forwomen.workout.fitness.utils.reminder.ReminderNotifier;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingReminder extends BaseActivity {
    private ListView reminderList;
    private TextView emptyView;
    private FloatingActionButton addButton;

    private ReminderAdapter adapter;
    /**
     * Reminder being built by the add button; it joins reminders only once a time is picked, so
     * cancelling the picker simply abandons it.
     */
    private ReminderItem newReminder;
    /**
     * Null until setupReminders runs in onCreate; the picker callback adds to it, so it must be
     * filled before the add button can be used.
     */
    ArrayList<ReminderItem> reminders = null;
    /**
     * Time of the last accepted onTimeSet; it starts at 0, so the first pick always passes the
     * one-second check.
     */
    private long lastSetTimeMillis = 0;
    /**
     * True only when the launching intent carried from_notification; it decides whether leaving
     * this screen starts LWIndexActivity.
     */
    private boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        findViews();
        setupReminders();
        // Cancels the notification through ReminderNotifier on every open, after the list has been
        // built.
        new ReminderNotifier(this).cancel();
        if (fromNotification) {
            // Only notification launches are logged, with the UI language and the stored
            // curr_reminder_tip; any failure is printed and ignored so logging cannot stop
            // onCreate.
            try {
                String lan = getResources().getConfiguration().locale.getLanguage();
                String tip = AppPrefs.getString(this, "curr_reminder_tip", "");
                EventTracker.logEvent(this, "新提醒", "点击setting" + lan, tip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getPageName() {
        return "定时设定页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remind_time_setting;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    private void findViews() {
        addButton = (FloatingActionButton) findViewById(R.id.btn_add);
        reminderList = (ListView) findViewById(R.id.reminder_list);
        emptyView = (TextView) this.findViewById(R.id.tv_empty);
    }

    private void setupReminders() {
        // A missing preference gives "", and text without '[' is not parsed at all, so the list
        // stays empty instead of throwing.
        String text = PrefUtils.getString(this, "reminders", "");
        Log.e("--reminder-", text);
        reminders = new ArrayList<>();
        if (text.contains("[")) {
            try {
                JSONArray jsonArray = new JSONArray(text);
                for (int i = 0; i < jsonArray.length(); i++) {
                    reminders.add(new ReminderItem(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(reminders, new ReminderComparator());
        // A blank footer 100 dp high pads the end of the list; it is added before setAdapter, the
        // order older ListView versions require.
        View footView = new View(this);
        footView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AppDataHelper.dpToPx(this, 100.0F)));
        reminderList.addFooterView(footView);


        adapter = new ReminderAdapter(this, reminders);
        reminderList.setAdapter(adapter);

        // tv_empty takes the list's place whenever the adapter reports no items.
        reminderList.setEmptyView(emptyView);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a fresh item that is selected and repeats on all seven days
                // (indices 0 to 6); the user can narrow the days later in the repeat dialog.
                newReminder = new ReminderItem();
                newReminder.repeatDays[0] = true;
                newReminder.repeatDays[1] = true;
                newReminder.repeatDays[2] = true;
                newReminder.repeatDays[3] = true;
                newReminder.repeatDays[4] = true;
                newReminder.repeatDays[5] = true;
                newReminder.repeatDays[6] = true;
                newReminder.selected = true;

                showTimePicker(newReminder);

            }
        });
    }


    private void showTimePicker(final ReminderItem reminder) {
        Calendar calendar = Calendar.getInstance();
        // A 24-hour picker preset to the current hour and minute; only onTimeSet changes any
        // state, and the cancel listener does nothing.
        TimePickerDialog timerPickerDialog = new TimePickerDialog(this,
                R.style.timePicker, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                // ignore repeated callbacks within one second
                if (System.currentTimeMillis() - lastSetTimeMillis < 1000)
                    return;
                lastSetTimeMillis = System.currentTimeMillis();
                // The picked time goes into the reminder that was passed in, and that reminder is
                // then appended to the shared list.
                reminder.hour = hourOfDay;
                reminder.minute = minute;
                reminders.add(reminder);
                // The list is re-sorted before notifyDataSetChanged so the new row appears in
                // comparator order, and saveReminders then persists that sorted list.
                Collections.sort(reminders, new ReminderComparator());
                adapter.notifyDataSetChanged();
                adapter.saveReminders();
                ReminderManager.getInstance().refresh(SettingReminder.this);

                // The repeat-day dialog opens for the item straight after it is stored, so the
                // stored copy starts out repeating every day.
                adapter.showRepeatDialog(true, reminder);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        //用户点击取消按钮的事件监听器
        timerPickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        timerPickerDialog.show();
    }

    @Override
    public void setListeners() {
        getSupportActionBar().setTitle(getString(R.string.remind_time_setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With a notification launch and no active LWIndexActivity, the index screen is
                // started with TAG_FROM_DESKTOP false before this one finishes.
                if (fromNotification && !LWIndexActivity.isActive) {
                    Intent intent = new Intent(this, LWIndexActivity.class);
                    intent.putExtra(LWIndexActivity.TAG_FROM_DESKTOP, false);
                    startActivity(intent);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The hardware Back key takes the same path as Up and consumes the event, so the
                // superclass never sees it.
                if (fromNotification && !LWIndexActivity.isActive) {
                    Intent intent = new Intent(this, LWIndexActivity.class);
                    intent.putExtra(LWIndexActivity.TAG_FROM_DESKTOP, false);
                    startActivity(intent);
                }
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
