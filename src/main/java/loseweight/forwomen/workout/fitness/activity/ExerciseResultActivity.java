package loseweight.forwomen.workout.fitness.activity;

import android.content.Intent;

import com.cylalor.thirtydaylib.ad.ResultFullScreenAdManager;
import com.cylalor.thirtydaylib.base.BaseActivity;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.dialog.ReminderSetupDialog;
import loseweight.forwomen.workout.fitness.weightchart.GoogleFitFragment;

/**
 * Result page after a workout: hosts GoogleFitFragment and returns home on "save and exit".
 */
public class ExerciseResultActivity extends BaseActivity implements GoogleFitFragment.OnNextListener {
    private GoogleFitFragment fragment;

    @Override
    public String getPageName() {
        return "运动结果页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.lw_activity_exercise_result;
    }

    @Override
    public void initViews() {
        fragment = new GoogleFitFragment();
        fragment.setNextListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.lwres_container, fragment).commit();
    }

    @Override
    public void initData() {
        ResultFullScreenAdManager.getInstance().showFullScreen(this);
        new ReminderSetupDialog().showReminderOnce(this);
    }

    @Override
    public void setListeners() {
        getSupportActionBar().setTitle(getString(R.string.td_finished));
    }

    /**
     * Called by the fragment when weight or profile change; the page shows nothing else to update.
     */
    public void refreshResult() {
    }

    @Override
    public void onNext() {
        startActivity(new Intent(this, LWIndexActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: the Google Fit resolution started by the fragment; connect again once it is granted.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            fragment.connectGoogleFit();
        }
    }
}
