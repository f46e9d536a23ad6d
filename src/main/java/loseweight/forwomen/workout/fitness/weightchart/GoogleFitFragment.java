/*
 * A result-page fragment that collects weight, height, gender and birth date, saves them through
 * AppPrefs and WeightStorage, and lets the user link or unlink Google Fit. It overrides hooks of
 * BaseResultFragment: loadData fills inherited fields from the current plan and preferences,
 * bindViews and initAds wire the Fit row, and bindClickListeners wires the buttons and registers
 * with EventBus. connectGoogleFit and disconnectGoogleFit each build a GoogleApiClient and connect
 * it on a background thread through waitForConnection. Their callbacks update the google_fit_*
 * flags, the switch and the loading dialog. Tapping the next button runs saveResult and, on
 * success, passes control to OnNextListener.
 */
package loseweight.forwomen.workout.fitness.weightchart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.ad.NativeAdManager;
import com.cylalor.thirtydaylib.event.ProgressEvent;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.DateUtils;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.EmailUtils;
import com.cylalor.thirtydaylib.util.StoreUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;

import java.util.concurrent.TimeUnit;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.data.WeightStorage;
import loseweight.forwomen.workout.fitness.resultpage.fragment.BaseResultFragment;
import loseweight.forwomen.workout.fitness.service.GoogleFitService;
import loseweight.forwomen.workout.fitness.utils.AloneAdHelper;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields such as activity, startTime, savedWeight, fitInfoLayout, nativeAdLayout and
 * feelLevelGroup are not declared here, so they come from BaseResultFragment.
 */
public class GoogleFitFragment extends BaseResultFragment implements View.OnClickListener {

  private RelativeLayout nextButtonRow;
  /**
   * Hidden in initAds when the Play Store is not available.
   */
  private RelativeLayout googleFitRow;

  private SwitchCompat googleFitSwitch;

  private ProgressDialog loadingDialog;

  /**
   * Each connect or disconnect call replaces this client. The callbacks read this field rather
   * than a local variable.
   */
  private GoogleApiClient googleApiClient = null;

  private WorkoutRecord userInfo;

  /**
   * Must be set before the next button is tapped, because onClick calls it without a null check.
   */
  private OnNextListener nextListener;

  public void setNextListener(OnNextListener nextListener) {
    this.nextListener = nextListener;
  }

  @Override
  protected void initContent() {
    initExtraViews();
    updateExtraViews();
  }

  @Override
  protected String getPageName() {
    return "运动结果输入界面";
  }

  @Override
  protected void bindViews(View view) {
    super.bindViews(view);
    googleFitRow = (RelativeLayout) view.findViewById(R.id.fit_info_layout);
    googleFitSwitch = (SwitchCompat) view.findViewById(R.id.item_radio);
    nextButtonRow = (RelativeLayout) view.findViewById(R.id.btn_next);
  }

  @Override
  protected void loadData() {
    // When a current plan exists, startTime gets its duration divided by 1000. Weight and birth
    // date are then read again below, regardless of the plan. Gender falls back to 2 and birth
    // date to 0 when they are unset.
    userInfo = ThirtyDayManager.getInstance(getActivity().getApplicationContext()).getCurrentPlan();
    if (userInfo != null) {
      startTime = userInfo.getDuration() / 1000;
      savedWeight = AppPrefs.getLastInputWeight(activity);
      birthTime = AppPrefs.getLong(activity, "user_birth_date", 0l);
    }
    savedWeight = WeightStorage.getLatestWeight(activity);
    weightUnit = AppPrefs.getWeightUnit(activity);
    savedHeight = AppPrefs.getLastInputHeight(activity);
    savedHeightUnit = AppPrefs.getHeightUnit(activity);
    gender = AppPrefs.getInt(activity, "user_gender", 2);
    birthTime = AppPrefs.getLong(activity, "user_birth_date", 0l);
  }

  @Override
  protected void refreshContent() {
  }

  @Override
  protected void initAds() {
    // The Fit row is wired only when the Play Store check passes and Play services report SUCCESS.
    // If the store check fails, the row is hidden. If services report anything else, the row stays
    // visible with no click handler and the switch keeps its state.
    if (StoreUtils.getInstance().isGooglePlayAvailable(getContext())) {
      if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {

        // showLoading opens a loading dialog before either branch. Every connect or disconnect path
        // ends by calling hideLoading to close it. The dialog is also cancelable by
        // the user.
        fitInfoLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showLoading();
            // When the switch is off, a tap connects. When it is on, a tap disconnects through
            // disconnectGoogleFit.
            if (!googleFitSwitch.isChecked()) {
              try {
                // Availability is checked again at tap time. Both Exception and Error are caught
                // and printed, so a failure inside the Play services calls does not end the click
                // handler abruptly.
                boolean isGooglePlayAvailable =
                    (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS);
                if (isGooglePlayAvailable) {
                  connectGoogleFit();
                }
              } catch (Exception e) {
                e.printStackTrace();
              } catch (Error e) {
                e.printStackTrace();
              }
              EventTracker.logEvent(activity, "运动结果输入界面", "点击绑定GOOGLE FIT", "");
            } else {
              disconnectGoogleFit();
            }
          }
        });
        // The switch starts from the stored google_fit_option, which defaults to off.
        if (!PrefUtils.getBoolean(activity, "google_fit_option", false)) {
          Log.e("--setboolean", "--false--");
          googleFitSwitch.setChecked(false);
        } else {
          Log.e("--setboolean", "--true--");
          googleFitSwitch.setChecked(true);
        }
      }
    } else {
      Log.i("robin", "no googlePlay");
      googleFitRow.setVisibility(View.GONE);
    }
  }

  @Override
  protected void initSecondary() {

  }

  @Override
  public void onClick(View v) {
    // Only the next button is handled. The listener is called only when saveResult returns true.
    switch (v.getId()) {
      case R.id.btn_next:
        boolean saved = saveResult();
        if (saved) {
          nextListener.onNext();
        }
        break;
    }

  }

  /**
   * Any earlier dialog is closed first, so loadingDialog refers to at most one shown dialog.
   * Because it is cancelable, the user can close it even if no callback does.
   */
  protected void showLoading() {
    hideLoading();
    loadingDialog = ProgressDialog.show(activity, null, getString(R.string.loading));
    loadingDialog.setCancelable(true);
  }

  protected void hideLoading() {
    try {
      // The reference is cleared only when the dialog was showing. An exception from dismiss is
      // printed and the reference is kept.
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
        loadingDialog = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Requests the sessions and history APIs with activity-write and body-write scopes. The client
   * is connected by waitForConnection, not by connect(). Each callback first checks isAdded, so it
   * does nothing once the fragment is detached.
   */
  public void connectGoogleFit() {
    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
    builder.addApi(Fitness.SESSIONS_API);
    builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
    builder.addApi(Fitness.HISTORY_API);
    builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
    builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
      @Override
      public void onConnected(Bundle bundle) {
        if (!isAdded()) {
          return;
        }
        // A connected client confirms authorization. The flags are set to true, the client is
        // disconnected at once, the switch is turned on, and GoogleFitService is started.
        if (googleApiClient != null && googleApiClient.isConnected()) {
          PrefUtils.putBoolean(activity, "google_fit_authed", true);
          googleApiClient.disconnect();
          PrefUtils.putBoolean(activity, "google_fit_option", true);
          googleFitSwitch.setChecked(true);
          hideLoading();
          Toast.makeText(activity.getApplicationContext(),
              getString(R.string.connect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
          Intent intent = new Intent(activity, GoogleFitService.class);
          activity.startService(intent);
        }
      }

      @Override
      public void onConnectionSuspended(int i) {
        hideLoading();
      }
    });
    builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
      @Override
      public void onConnectionFailed(ConnectionResult result) {
        if (!isAdded()) {
          return;
        }
        // For a resolvable failure, both flags are reset and the resolution screen is launched
        // with request code 3. Its result goes to the activity. The loading dialog is left for
        // waitForConnection to close.
        if (result.hasResolution()) {
          PrefUtils.putBoolean(activity, "google_fit_authed", false);
          PrefUtils.putBoolean(activity, "google_fit_option", false);
          try {
            result.startResolutionForResult(activity, 3);
          } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
          }
        } else {
          Toast.makeText(activity.getApplicationContext(),
              getString(R.string.connect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
          hideLoading();
        }
      }
    });
    googleApiClient = builder.build();
    waitForConnection(googleApiClient);
  }

  /**
   * blockingConnect waits up to 60 seconds, so it runs on a new thread rather than the main
   * thread. Once it returns, whatever the outcome, hideLoading runs on the UI thread. This closes
   * the dialog even when no callback did.
   */
  private void waitForConnection(final GoogleApiClient googleApiClient) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        googleApiClient.blockingConnect(60L, TimeUnit.SECONDS);
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideLoading();
          }
        });
      }
    }).start();
  }

  /**
   * If has_drive_auth is false, this connects a config-API client and calls disableFit once
   * connected. Otherwise it only clears the flags and the switch, without contacting Fit.
   */
  private void disconnectGoogleFit() {
    if (!isAdded()) {
      return;
    }
    try {
      if (!AppPrefs.getBoolean(getActivity(), "has_drive_auth", false)) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
        builder.addApi(Fitness.CONFIG_API);
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
          @Override
          public void onConnected(Bundle bundle) {
            try {
              // googleApiClient here is the client this method built, because it is assigned
              // before waitForConnection starts. The result is cast to Status.
              Fitness.ConfigApi.disableFit(googleApiClient).setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                  onDisconnectResult((Status) result);
                }
                public void onDisconnectResult(Status status) {
                  if (!isAdded()) {
                    return;
                  }
                  hideLoading();
                  if (status.isSuccess()) {
                    PrefUtils.putBoolean(getActivity(), "google_fit_authed", false);
                    PrefUtils.putBoolean(getActivity(), "google_fit_option", false);
                    Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                    setSwitchChecked(false);
                  } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                  }
                  // The client is disconnected after both success and failure.
                  googleApiClient.disconnect();
                }
              });
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          @Override
          public void onConnectionSuspended(int i) {
            hideLoading();
          }
        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
          @Override
          public void onConnectionFailed(ConnectionResult connectionResult) {
            if (!isAdded()) {
              return;
            }
            Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
            hideLoading();
          }
        });
        googleApiClient = builder.build();
        waitForConnection(googleApiClient);
      } else {
        hideLoading();
        PrefUtils.putBoolean(getActivity(), "google_fit_authed", false);
        PrefUtils.putBoolean(getActivity(), "google_fit_option", false);
        Toast.makeText(getActivity(), getString(R.string.disconnect_to_google_fit_successfully),
            Toast.LENGTH_SHORT).show();
        setSwitchChecked(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Guards against a null switch before it is changed.
   */
  private void setSwitchChecked(boolean isChecked) {
    if (googleFitSwitch != null) {
      googleFitSwitch.setChecked(isChecked);
    }
  }

  @Override
  public void onWeightUnitChanged(int weightUnit) {
    super.onWeightUnitChanged(weightUnit);
    // The unit is saved after the base class has handled the change.
    AppPrefs.setWeightUnit(activity, weightUnit);
  }

  @Override
  public void onHeightUnitChanged(int feetUnit) {
    super.onHeightUnitChanged(feetUnit);
    AppPrefs.setHeightUnit(activity, feetUnit);
  }

  @Override
  protected void onKgSelected() {
    super.onKgSelected();
    // Kilograms are stored as 1 and pounds, below, as 0. The update time is written only while the
    // fragment is attached.
    AppPrefs.setWeightUnit(activity, 1);
    if (isAdded()) {
      AppPrefs.putLong(getActivity(), "last_update_user_status_time", System.currentTimeMillis());
    }
  }

  @Override
  protected void onLbSelected() {
    super.onLbSelected();
    AppPrefs.setWeightUnit(activity, 0);
    if (isAdded()) {
      AppPrefs.putLong(getActivity(), "last_update_user_status_time", System.currentTimeMillis());
    }
  }

  @Override
  public void onConfirm(double newWeightDouble, double newHeightDouble) {
    super.onConfirm(newWeightDouble, newHeightDouble);
    // Only positive values become the last input. The storage call still gets the raw values,
    // keyed by the start of today in GMT.
    if (Double.compare(newWeightDouble, 0) > 0) {
      AppPrefs.setLastInputWeight(activity, (float) newWeightDouble);
    }
    if (Double.compare(newHeightDouble, 0) > 0) {
      AppPrefs.setLastInputHeight(activity, (float) newHeightDouble);
    }
    long date = DateUtils.startOfDayGmt(System.currentTimeMillis());
    WeightStorage.saveWeightWithHeight(activity, date, newWeightDouble, newHeightDouble);
    AppPrefs.putLong(activity, "last_update_user_status_time", System.currentTimeMillis());
  }

  @Override
  public void onDateSaved(int gender, long birthTime) {
    AppPrefs.putInt(activity, "user_gender", gender);
    // The birth date is reduced to the start of its day in GMT. The prefs are written before the
    // base class is notified.
    AppPrefs.putLong(activity, "user_birth_date", DateUtils.startOfDayGmt(birthTime));
    AppPrefs.putLong(activity, "last_update_user_status_time", System.currentTimeMillis());
    super.onDateSaved(gender, birthTime);
  }

  @Override
  protected void bindClickListeners() {
    super.bindClickListeners();
    if (isAdded()) {
      // Registering here lets onEventMainThread receive ProgressEvent. onDestroy unregisters. The
      // ad divider is shown only when showBanner returns true.
      EventBus.getDefault().register(this);
      nextButtonLayout.setOnClickListener(this);
      nextButton.setText(getString(R.string.save_and_exit));
      feedbackButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EventTracker.logEvent(activity, getPageName(), "点击反馈", "");
          EmailUtils.sendFeedbackEmail(activity);
        }
      });
      if (NativeAdManager.getInstance().showBanner(activity, nativeAdLayout)) {
        if (nativeAdDivider != null) {
          nativeAdDivider.setVisibility(View.VISIBLE);
        }
      }
      AloneAdHelper.showAloneAd(getActivity(), aloneSelfAdsLayout, R.layout.layout_alone_self_ads);
    }

  }

  public interface OnNextListener {
    public void onNext();
  }

  public boolean saveResult() {
    boolean success = true;
    double weight = 0;
    double height = 0;
    weight = getWeight();
    // A positive weight below 44.09 or above 2200 is rejected. For example, 30 shows the toast and
    // returns false. A weight of 60 passes, is stored as the last input, and is saved with the
    // saved height. A weight of 0 passes, skips the last-input update, and is still passed to
    // saveWeightWithHeight.
    if ((Double.compare(weight, 0) > 0) && (Double.compare(weight, 44.09) < 0 || Double.compare(weight, 2200) > 0)) {
      Toast.makeText(activity.getApplicationContext(), R.string.weight_invalid, Toast.LENGTH_SHORT).show();
      success = false;
    } else {
      height = getSavedHeight();
      if (Double.compare(weight, 0) > 0) {
        AppPrefs.setLastInputWeight(activity, (float) weight);
        savedWeight = AppPrefs.getLastInputWeight(activity);
        AppPrefs.putLong(getActivity(), "last_update_user_status_time", System.currentTimeMillis());
      }
      long date = DateUtils.startOfDayGmt(System.currentTimeMillis());
      success = WeightStorage.saveWeightWithHeight(activity, date, weight, height);
      if (isAdded()) {
        // 增加事件统计
        if (feelLevelGroup.getCheckedRadioButtonId() != -1) {
          int feelIndex = feelLevelToIndex(feelLevelGroup.getCheckedRadioButtonId());
          EventTracker.logEvent(activity, "运动结果输入界面-心情输入", "选择心情" + feelIndex,
              AppDataHelper.getReservedA(getActivity()) + "-" + AppDataHelper.getReservedB(getActivity()) + "-"
                  + AppDataHelper.getDayPos(getActivity()));
        } else {
          EventTracker.logEvent(activity, "运动结果输入界面-心情输入", "没有选择心情",
              AppDataHelper.getReservedA(getActivity()) + "-" + AppDataHelper.getReservedB(getActivity()) + "-"
                  + AppDataHelper.getDayPos(getActivity()));
        }
      }
      // Even after a successful write, a detached fragment reports failure, so onClick does not
      // call the next listener.
      if (!isAdded()) {
        success = false;
      }
    }
    return success;
  }

  @Override
  public void onPause() {
    // The ad manager is paused before the fragment's own onPause runs.
    NativeAdManager.getInstance().onPause();
    super.onPause();
  }

  @Override
  public void onResume() {
    // The ad manager is resumed before the fragment's own onResume runs.
    NativeAdManager.getInstance().onResume();
    super.onResume();
  }

  @Override
  public void onDestroy() {
    // Pairs with the registration in bindClickListeners. The native ads are destroyed before
    // super.onDestroy.
    EventBus.getDefault().unregister(this);
    NativeAdManager.getInstance().destroy(getActivity());
    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ProgressEvent event) {
    // Only events of type 2 retry the banner. It is shown only when the activity and the ad layout
    // are both present. EventBus delivers these events on the main thread.
    if (event.type == 2) {
      if (activity != null && nativeAdLayout != null) {
        if (NativeAdManager.getInstance().showBanner(activity, nativeAdLayout)) {
          if (nativeAdDivider != null) {
            nativeAdDivider.setVisibility(View.VISIBLE);
          }
        }
      }
    }
  }
}
