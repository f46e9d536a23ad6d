/*
 * Shows a one-time dialog where the user picks a daily reminder hour, then replaces the stored
 * reminders through ReminderManager. showReminderOnce checks two preference flags and compares the
 * stored reminders text with the default before it calls showReminderDialog. Inside the dialog,
 * taps on list rows move a single selection across the shared items list. The done button acts on
 * whichever item is selected. Every dismissal, by the button or any other way, then calls
 * ReminderManager.setDefaultReminder.
 */
package loseweight.forwomen.workout.fitness.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zj.lib.recipes.util.RecipesAnalytics;
import com.cylalor.thirtydaylib.adapter.CommonAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.model.TimeOfDay;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.utils.reminder.ReminderManager;
import loseweight.forwomen.workout.fitness.views.AlertDialogs;

/**
 * Offers a fixed list of reminder hours plus a final "no reminder" row. The current choice is kept
 * in each item's selected field, not in the ListView.
 */
public class ReminderSetupDialog {
    /**
     * The list index matches the row position, so the last index is always the "no reminder" row.
     * This list is built once per instance, so a selection made in one showing is still set if the
     * same instance shows the dialog again.
     */
    private ArrayList<TimeOfDay> items = new ArrayList<>();

    /**
     * Adds seventeen hourly entries, 8:00 through 23:00 and then 0:00, followed by one no-argument
     * entry for the "no reminder" row. The 20:00 entry is the only one built with the extra true
     * argument.
     */
    public ReminderSetupDialog() {
        items.add(new TimeOfDay(8, 0));
        items.add(new TimeOfDay(9, 0));
        items.add(new TimeOfDay(10, 0));
        items.add(new TimeOfDay(11, 0));
        items.add(new TimeOfDay(12, 0));
        items.add(new TimeOfDay(13, 0));
        items.add(new TimeOfDay(14, 0));
        items.add(new TimeOfDay(15, 0));
        items.add(new TimeOfDay(16, 0));
        items.add(new TimeOfDay(17, 0));
        items.add(new TimeOfDay(18, 0));
        items.add(new TimeOfDay(19, 0));
        items.add(new TimeOfDay(20, 0, true));
        items.add(new TimeOfDay(21, 0));
        items.add(new TimeOfDay(22, 0));
        items.add(new TimeOfDay(23, 0));
        items.add(new TimeOfDay(0, 0));
        // This entry is never formatted, because convert shows a string resource for the last row
        // instead.
        items.add(new TimeOfDay());
    }

    /**
     * Returns early if the user has set a reminder manually or if the dialog was already offered.
     * Otherwise it shows the dialog only when the stored reminders differ from the default text.
     */
    public void showReminderOnce(Context context) {
        if (AppPrefs.getBoolean(context, "has_set_reminder_manually", false)) {
            // 手动设置过的提醒，不再显示
            return;
        }
        if (AppPrefs.getBoolean(context, "has_show_reminder_dialog", false)) {
            // 只显示一次
            return;
        }

        // The flag is written before the default check, so the dialog counts as offered even when
        // that check suppresses it. Every later call then stops at the test above.
        AppPrefs.putBoolean(context, "has_show_reminder_dialog", true);
        if (!isUsingDefaultReminder(context)) {
            showReminderDialog(context);
        }
    }

    /**
     * This is an exact text comparison with the default that setDefaultReminder stores.
     */
    public boolean isUsingDefaultReminder(Context context) {
        // The comparison is textual, so the same reminder stored with its keys in another order,
        // or with extra spacing, counts as not the default.
        String remindersJson = PrefUtils.getString(context, "reminders", "");
        return TextUtils.equals(remindersJson,
                "[{\"hour\":20,\"minute\":30,\"isSelected\":true,\"repeat\":[true,true,true,true,true,true,true]}]");
    }

    public void showReminderDialog(final Context context) {
        AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.alert_reminder, null);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        ListView lv = (ListView) v.findViewById(R.id.list);
        Button btn = (Button) v.findViewById(R.id.btn_done);
        final TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        // The 200 ms delay lets the title lay out, so getLineCount reports its wrapped lines. A
        // single-line title has its parent centred vertically. A parent that is not a LinearLayout
        // throws a cast exception, which is printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tvTitle != null && tvTitle.getLineCount() == 1) {
                    try {
                        ((LinearLayout) tvTitle.getParent()).setGravity(Gravity.CENTER_VERTICAL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 200L);

        final CommonAdapter<TimeOfDay> adapter = new CommonAdapter<TimeOfDay>(context,
                items, R.layout.item_alert_reminder) {
            @Override
            public void convert(ViewHolder viewHolder, TimeOfDay item, int position) {
                // Rows are recycled, so the checked state is set from selected on every bind and never
                // carried over from another row.
                RadioButton rb = (RadioButton) viewHolder.findView(R.id.rb);

                // 默认选中20点
                rb.setChecked(item.selected);

                // Every row except the last shows its formatted time. The last row shows the "no
                // reminder" label.
                if (position != items.size() - 1) {
                    viewHolder.setText(R.id.tv_time, item.format(false));
                } else {
                    viewHolder.setText(R.id.tv_time, context.getString(R.string.btn_reminder_alert));
                }

            }
        };
        lv.setAdapter(adapter);

        // Keeps a single choice: it clears every item, marks the tapped position, and rebinds all
        // rows so their radio buttons follow the new selected values.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clearSelection();
                items.get(position).selected = true;
                adapter.notifyDataSetChanged();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler leaves at most one item selected, so at most one branch runs.
                // For example, choosing index 1 (9:00) clears the reminders and then adds
                // format(true) of that item. If nothing is selected, no reminder changes are made
                // and the dialog still closes.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).selected) {
                        EventTracker.logEvent(context, "提醒", "提醒设置数", "");
                        if (i == items.size() - 1) {
                            //点击了不再提醒
                            EventTracker.logEvent(context, "结果页", "提醒弹窗", "点击不再提醒");
                            RecipesAnalytics.getInstance().track("结果页-提醒弹窗-点击不再提醒");
                            ReminderManager.getInstance().clearReminders(context);
                            // With this flag set, showReminderOnce returns at its first test from
                            // now on.
                            AppPrefs.putBoolean(context, "has_set_reminder_manually", true);
                        } else {
                            String time = items.get(i).format(true);
                            ReminderManager.getInstance().clearReminders(context);
                            ReminderManager.getInstance().addReminder(context, time);
                            EventTracker.logEvent(context, "结果页", "提醒弹窗", "点击" + time);
                            RecipesAnalytics.getInstance().track("结果页-提醒弹窗-点击" + time);
                        }
                    }
                }
                // Dismissing here also fires the dismiss listener below.
                dialog.dismiss();
            }
        });

        // Runs on every dismissal path, whether the done button, the back key or a touch outside
        // closes the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ReminderManager.setDefaultReminder(context);
            }
        });
        // The two shown events are logged before show, so they are recorded even if show throws.
        // In that case the exception is printed and no dialog appears.
        try {
            EventTracker.logEvent(context, "结果页", "弹出提醒弹窗", "");
            RecipesAnalytics.getInstance().track("结果页-弹出提醒弹窗");
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only by the item click handler, just before it marks the tapped item.
     */
    private void clearSelection() {
        for (TimeOfDay item : items) {
            item.selected = false;
        }
    }
}
