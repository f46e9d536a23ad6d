/*
 * Binds the caller's list of reminder items to list rows and turns each row action into an edit of
 * that list. Every edit follows the same order. First the item is changed in memory. Then
 * saveReminders writes the whole list as JSON to the "reminders" preference, notifyDataSetChanged
 * rebinds the rows, and ReminderManager.refresh cancels and reschedules from that stored string,
 * so saving must come first. The adapter holds a reference to the caller's list rather than a
 * copy, so removals and sorting done here are seen by the caller too.
 */
package loseweight.forwomen.workout.fitness.utils.reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.utils.ReminderComparator;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.views.AlertDialogs;

import org.json.JSONArray;

/**
 * 提醒列表的adapter.
 */
public class ReminderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ReminderItem> items;
    /**
     * Time of the last accepted time-picker result. It is shared by all rows and used to drop
     * repeated onTimeSet calls within one second.
     */
    private long lastTimeSet = 0;

    public ReminderAdapter(Context context, ArrayList<ReminderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty one rather than failing.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, but every view value and listener below is set
        // again on each call, so nothing from the previous position is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reminder_item, null);
        }

        TextView time = convertView.findViewById(R.id.select_time);
        SwitchCompat isSelected = convertView.findViewById(R.id.isSelected);
        TextView dayText = convertView.findViewById(R.id.select_day);
        View repeatLayout = convertView.findViewById(R.id.repeat_layout);
        ImageView btnDelete = convertView.findViewById(R.id.btn_delete);

        final ReminderItem item = items.get(position);

        // Pads single-digit values with a leading zero: hour 7 and minute 5 show as "07:05", and
        // hour 12 and minute 30 show as "12:30".
        time.setText(((item.hour > 9) ? item.hour : ("0" + item.hour)) + ":" + ((item.minute > 9) ? item.minute : ("0" + item.minute)));
        isSelected.setChecked(item.selected);
        String days = "";
        // Joins the short names of the checked days in repeatDays order, each taken from
        // R.array.week_simple at the same index. Days true at index 1 and 3 give those two names
        // separated by ", ".
        for (int i = 0; i < item.repeatDays.length; ++i) {
            if (item.repeatDays[i]) {
                days += context.getResources().getStringArray(R.array.week_simple)[i] + ", ";
            }
        }
        // Drops the trailing ", " (two characters). With no day checked, the text stays empty.
        if (days.length() > 0) {
            days = days.substring(0, days.length() - 2);
        }
        dayText.setText(days);
        isSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is rebound by notifyDataSetChanged below, which sets the switch from
                // item.selected, so the shown state ends up following the item.
                isSelected.setChecked(!isSelected.isChecked());
                item.selected = !item.selected;
                // Must run before refresh, which reads the reminders back from preferences.
                saveReminders();
                notifyDataSetChanged();
                ReminderManager.getInstance().refresh(context);
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(time, item);
            }
        });
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatDialog(false, item);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(item);
            }
        });
        return convertView;
    }

    /**
     * Writes every item, in current list order, over the stored "reminders" JSON array.
     * ReminderManager derives each alarm's request code from this order.
     */
    public void saveReminders() {
        JSONArray array = new JSONArray();
        for (ReminderItem item : items) {
            array.put(item.toJson());
        }
        PrefUtils.putString(context, "reminders", array.toString());
        // ReminderManager.setDefaultReminder checks this flag, so once any save has happened no
        // default reminder is added.
        if (!AppPrefs.getBoolean(context, "has_set_reminder_manually", false)) {
            // 只有在本地没有手动设置过提醒的情况下，这个值才会被设置为true
            AppPrefs.putBoolean(context, "has_set_reminder_manually", true);
        }
    }

    private void showTimePicker(final TextView time, final ReminderItem item) {
        // Starts the picker at the item's time. Calendar is lenient by default, so an unset -1
        // hour or minute rolls back into the previous hour or day instead of throwing.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, item.hour);
            calendar.set(Calendar.MINUTE, item.minute);
            calendar.set(Calendar.SECOND, 0);
        } catch (Exception e) {
            EventTracker.logException(context, "SettingActivity-5", e, false);
            e.printStackTrace();
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, R.style.timePicker, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Drops any result arriving within 1000 ms of the last accepted one. Because
                // lastTimeSet is adapter-wide, this also applies across different rows.
                if ((System.currentTimeMillis() - lastTimeSet) >= 1000) {
                    lastTimeSet = System.currentTimeMillis();
                    item.hour = hourOfDay;
                    item.minute = minute;
                    // Saved before sorting, so the stored order stays the order before this sort
                    // until the next save.
                    saveReminders();
                    Collections.sort(items, new ReminderComparator());
                    notifyDataSetChanged();
                    ReminderManager.getInstance().refresh(context);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        timePickerDialog.show();
    }

    /**
     * 选择提醒日期弹窗.
     * @param removeIfCancelled 点击了取消按钮，是否要删除刚刚创建的提醒.
     * @param item 要设置的提醒.
     */
    public void showRepeatDialog(final boolean removeIfCancelled, final ReminderItem item) {
        AlertDialogs.AlertDialogBuilder repeatBuilder = new AlertDialogs.AlertDialogBuilder(
                context);
        repeatBuilder.setTitle(R.string.repeat_title_text);
        // Each tick writes straight into item.repeatDays at the tapped position, so R.array.week
        // must list days in the same order as repeatDays. The edits are in the item before any
        // button is pressed.
        repeatBuilder
                .setMultiChoiceItems(R.array.week, item.repeatDays, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        item.repeatDays[which] = isChecked;
                    }
                });
        repeatBuilder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveReminders();
                        notifyDataSetChanged();
                        ReminderManager.getInstance().refresh(context);
                    }
                });

        repeatBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling drops the item only when the caller asked for it, as for a
                        // reminder just added. Day ticks made in the dialog are not undone and are
                        // saved along with the rest below.
                        if (removeIfCancelled) {
                            items.remove(item);
                        }
                        saveReminders();
                        notifyDataSetChanged();
                        ReminderManager.getInstance().refresh(context);
                        dialog.dismiss();
                    }
                });
        repeatBuilder.show();
    }

    private void showDeleteDialog(final ReminderItem item) {
        AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(context);
        builder.setTitle(R.string.td_tip);
        builder.setMessage(R.string.delete_tip);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing the item shifts later items up one position, so refresh gives them new
                // request codes.
                items.remove(item);
                saveReminders();
                notifyDataSetChanged();
                ReminderManager.getInstance().refresh(context);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
