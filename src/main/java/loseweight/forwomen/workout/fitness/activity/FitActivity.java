/*
 * Shows a two-row settings list for gender and date of birth and lets the user edit each row
 * through a dialog. loadItems rebuilds the shared items list from the "user_gender" and
 * "user_birth_date" preferences, and initData binds that list to the adapter once. Each dialog
 * callback writes the preference, reloads items in place and notifies the adapter, so the same
 * list object is redrawn. Rows are told apart by the string resource id stored with setSets, not
 * by their position. The back key and the up arrow both finish the activity.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.util.DateUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.adapter.SimpleSettingListAdapter;
import loseweight.forwomen.workout.fitness.model.WorkoutProgress;
import loseweight.forwomen.workout.fitness.views.AlertDialogs;
import loseweight.forwomen.workout.fitness.views.MonthPickerDialog;

public class FitActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    @Override
    public String getPageName() {
        return "设置中健康数据页面";
    }

    private ListView listView;
    private SimpleSettingListAdapter adapter;
    /**
     * The adapter keeps a reference to this same instance, so loadItems must refill it in place
     * rather than assign a new list, or the adapter would keep showing the old rows.
     */
    private ArrayList<WorkoutProgress> items = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_google_fit;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.setting_list);
    }

    @Override
    public void initData() {
        loadItems();
        adapter = new SimpleSettingListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadItems() {

        // Clearing first keeps the list at exactly two rows, however many times a dialog triggers
        // a reload.
        items.clear();

        WorkoutProgress gender = new WorkoutProgress();
        gender.setProgress(0);
        // The title resource id is stored as the row key that onItemClick compares against; the
        // title text is only for display.
        gender.setSets(R.string.gender);
        gender.setTitle(getString(R.string.gender));
        // Gender is stored as 1 for male and 2 for female, with 2 as the default, so any value
        // other than 1 shows female.
        gender.setSubtitle(getString((PrefUtils.getInt(this, "user_gender", 2) == 1 ? R.string.male : R.string.female)));
        items.add(gender);

        WorkoutProgress birth = new WorkoutProgress();
        birth.setProgress(0);
        birth.setSets(R.string.date_of_birth);
        birth.setTitle(getString(R.string.date_of_birth));
        // The fallback birth date is midnight on 1 January 1990 in the local zone, passed through
        // DateUtils.startOfDayGmt. The stored or fallback value then goes through toLocalMillis
        // before it is formatted as yyyy-MM-dd.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 1990);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long birthDateInMillis = PrefUtils.getLong(this, "user_birth_date", DateUtils.startOfDayGmt(cal.getTimeInMillis()));
        birthDateInMillis = DateUtils.toLocalMillis(birthDateInMillis);
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        birth.setSubtitle(sdf.format(new Date(birthDateInMillis)));
        items.add(birth);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

        // Clicks on positions past the end of items are ignored.
        if (pos < items.size()) {

            WorkoutProgress item = items.get(pos);
            int titleId = item.getSets();

            if (titleId == R.string.gender) {

                AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder(this);
                // This local array hides the items field, so inside this branch items means the
                // two labels, not the rows.
                String[] items = new String[]{getString(R.string.male), getString(R.string.female)};

                // The checked index is the stored value minus one: 1 gives index 0 (male) and 2
                // gives index 1 (female). onClick reverses this with i + 1.
                builder.setSingleChoiceItems(items, PrefUtils.getInt(this, "user_gender", 2) - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        PrefUtils.putInt(FitActivity.this, "user_gender", i + 1);
                        FitActivity.this.loadItems();
                        FitActivity.this.adapter.notifyDataSetChanged();

                        // A failure while dismissing is only printed; the preference has already
                        // been saved and the rows reloaded.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                builder.create();
                builder.show();

            } else if (titleId == R.string.date_of_birth) {

                try {
                    MonthPickerDialog dob = new MonthPickerDialog();
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, 1990);
                    cal.set(Calendar.MONTH, Calendar.JANUARY);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    // -1 marks that no date is stored, and the picker then opens on the same 1990
                    // default used by loadItems.
                    long birthDate = PrefUtils.getLong(this, "user_birth_date", -1l);
                    if (birthDate == -1) {
                        dob.setDate(DateUtils.startOfDayGmt(cal.getTimeInMillis()));
                    } else {
                        dob.setDate(birthDate);
                    }
                    dob.setOnMonthSelectedListener(new MonthPickerDialog.OnMonthSelectedListener() {
                        @Override
                        public void onMonthSelected(long date) {
                            // The picked value is stored as given, and loadItems converts it again
                            // for display.
                            PrefUtils.putLong(FitActivity.this, "user_birth_date", date);
                            FitActivity.this.loadItems();
                            FitActivity.this.adapter.notifyDataSetChanged();
                        }
                    });
                    dob.show(getSupportFragmentManager(), "DialogFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity but still hands the event to super and returns its result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setListeners() {
        // The action bar title and up arrow are set here, so a support action bar must exist when
        // this runs.
        getSupportActionBar().setTitle(getString(R.string.setting_fit_health_data));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = false;

        switch (item.getItemId()) {
            // The up arrow is consumed here; all other items go to super.
            case android.R.id.home:
                closeActivity();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    private void closeActivity() {
        finish();
    }

}
