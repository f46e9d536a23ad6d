/*
 * Entry screen that prepares the language, TTS and analytics, then either opens LWIndexActivity at
 * once or shows a sized splash layout and waits for splashHandler message 0 before navigating. The
 * wait depends on SplashAdManager: 1000 ms when an ad is already ready, otherwise the configured
 * stop time, after an ad load is started if none was requested yet. hasNavigated makes the first
 * navigation the only one, and onDestroy drops a pending message. onCreate also records whether
 * the launch came from the launcher icon, re-draws the stored funny-ad flags when the remote rate
 * numbers change, and caches image URIs on a background thread.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.Space;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zj.lib.tts.TtsManager2;
import com.zj.lib.tts.TtsEngine;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.ad.StartFullScreenAdManager;
import com.cylalor.thirtydaylib.activity.EmptyActivityForBannerAd;
import com.cylalor.thirtydaylib.data.AdConfig;
import com.cylalor.thirtydaylib.data.ImageUriLoader;
import com.cylalor.thirtydaylib.data.Settings;
import com.cylalor.thirtydaylib.util.AdLogger;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.base.App;
import loseweight.forwomen.workout.fitness.click.TtsTextProvider;
import loseweight.forwomen.workout.fitness.splash.SplashAdManager;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

public class StartActivity extends AppCompatActivity {
	/**
	 * Set just before the first navigation so any later splash message does nothing; when the
	 * splash is disabled onCreate sets it directly.
	 */
	private boolean hasNavigated = false;

	/**
	 * The EXTRA_FROM_MAIN_ACTIVITY flag is added only when AdConfig reports TTS disabled, the same
	 * case in which onCreate sets up TtsManager2.
	 */
	public Intent createHomeIntent() {
		Intent intent = new Intent(this, LWIndexActivity.class);
		boolean ttsDisabled = AdConfig.isTtsDisabled(this);
		if (ttsDisabled) {
			intent.putExtra("EXTRA_FROM_MAIN_ACTIVITY", true);
		}
		return intent;
	}

	/**
	 * Message 0 ends the splash wait. It is posted once: after 1000 ms if an ad was already ready,
	 * otherwise after the configured splash stop time. onDestroy removes it if still pending.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (!hasNavigated) {
						hasNavigated = true;
						Log.e("splash ads", "is new user" + Settings.getInstance().isTtsTested);
						// Ad readiness is checked again when the message arrives, because a load
						// started in onCreate may finish during the wait. Home is opened first;
						// showAd is then called only if isTtsTested is false, and onCreate sets it
						// true for new users.
						if (shouldShowAd()
								&& SplashAdManager.getInstance().isAdEnabled(StartActivity.this)
								&& SplashAdManager.getInstance().isAdReady(StartActivity.this)) {
							Log.e("splash ads", "check has ad - show");
							AdLogger.init();
							AdLogger.log(StartActivity.this, "check has ad - show");
							setAdShown(true);
							goToHome();
							if (!Settings.getInstance().isTtsTested) {
								SplashAdManager.getInstance().showAd((Context) StartActivity.this);
							}
						} else {
							setAdShown(false);
							goToHome();
						}
					}
					break;
			}
		}
	};

	public int getLayoutId() {
		return R.layout.splash;
	}

	/**
	 * Always true here; being public and non-final, it gates the ad in both onCreate and the
	 * handler.
	 */
	public boolean shouldShowAd() {
		return true;
	}

	/**
	 * ThirtyDayManager.enabled is the inverse of the flag: false when a splash ad is shown, true
	 * otherwise.
	 */
	public void setAdShown(boolean shown) {
		ThirtyDayManager.enabled = !shown;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.facebook.ads.AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

		// Passes the stored langage_index, or -1 when it is unset, before any layout is inflated.
		LayoutDirectionUtils.getLocale(this, PrefUtils.getInt(this, "langage_index", -1));
		TtsEngine.getInstance((Context) this).requestVoiceConfig(this);
		// New users get isTtsTested true, which later keeps the splash ad from being shown to
		// them.
		if (PrefUtils.isNewUser(this)) {
			Settings.getInstance().isTtsTested = true;
		}
		startActivity(new Intent(this, EmptyActivityForBannerAd.class));

		EventTracker.logEvent(this, "Splash", "进入", "");

		// When the splash is disabled, the else branch navigates at once and no handler message is
		// ever posted.
		if (SplashAdManager.getInstance().isSplashEnabled(this)) {
			// requestWindowFeature must run before setContentView. Both Exception and Error are
			// caught, so a failure only leaves the splash without full-screen flags.
			try {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				View decorView = getWindow().getDecorView();
				int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
				decorView.setSystemUiVisibility(uiOptions);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			setContentView(getLayoutId());
			// Reads views from the splash layout, so it must follow setContentView.
			setupSplashLayout();
			if (shouldShowAd()
					&& SplashAdManager.getInstance().isAdEnabled(this)) {
				if(SplashAdManager.getInstance().isAdReady(this)){
					Log.e("splash ads", "check has ad");
					AdLogger.init();
					AdLogger.log(this, "check has ad");
					splashHandler.sendEmptyMessageDelayed(0, 1000);
				}else {
					Log.e("splash ads", "check no ad - load");
					AdLogger.init();
					AdLogger.log(this, "check no ad - load");
                    // A new ad request is made only if none was made before; the wait still uses
                    // getStopTime either way.
                    if (SplashAdManager.getInstance().hasRequestedAd(this) == false) {
                        Log.e("----full ad---", "--startpage load--");
                        SplashAdManager.getInstance().showSplash(this);
                        StartFullScreenAdManager.getInstance()
                                .loadFullScreen(this);
                    }
					long stopTime = SplashAdManager.getInstance().getStopTime(this);
					splashHandler.sendEmptyMessageDelayed(0, stopTime);
				}
			} else {
				long stopTime = SplashAdManager.getInstance().getStopTime(this);
				splashHandler.sendEmptyMessageDelayed(0, stopTime);
			}

		} else {
			hasNavigated = true;
			goToHome();
		}

		AsyncTask<Integer, Void, String> task = new AsyncTask<Integer, Void, String>() {

			@Override
			protected String doInBackground(Integer... params) {
				return null;
			}
		};

		// ratePromptEnabled is true only for a MAIN action with the LAUNCHER category, i.e. a
		// launch from the home screen icon; any other intent, or one without categories, leaves it
		// false.
		if (getIntent() != null && getIntent().getAction() != null
				&& Intent.ACTION_MAIN.equals(getIntent().getAction())
				&& getIntent().getCategories() != null
				&& getIntent().getCategories().size() > 0
				&& getIntent().getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
			App.ratePromptEnabled = true;
		} else {
			App.ratePromptEnabled = false;
		}
		Log.e("BOOM", "can_count_rate=" + App.ratePromptEnabled);

		if (AdConfig.isTtsDisabled(this)) {
			TtsManager2.getInstance().init(this,
					TtsTextProvider.getInstance(),
					getResources().getConfiguration().locale,
					"LoseWeightTTS",
					SettingActivity.class,
					EventTracker.trackingId);
		}
		PrefUtils.putBoolean(this, "first_exercise", false);

		// The saved pair is compared with the current config, and only when either number differs
		// are the flags re-drawn and the new pair saved. Example: saved 30/50 against config 30/60
		// triggers a re-draw, while 30/50 against 30/50 keeps the earlier draw. The -1 defaults
		// make a first run re-draw unless the config also returns -1.
		int index = AdConfig.getMobvistaRateIndex(this);
		int result = AdConfig.getMobvistaRateResult(this);
		int currIndex = AppPrefs.getInt(this, "curr_mobvista_rate_index", -1);
		int currResult = AppPrefs.getInt(this, "curr_mobvista_rate_result", -1);
		if (!(index == currIndex && result == currResult)) {
			setupFunnyAdFlags();
			AppPrefs.putInt(this, "curr_mobvista_rate_index", index);
			AppPrefs.putInt(this, "curr_mobvista_rate_result", result);
		}
        // Image URI caching runs on a plain thread and is not awaited, so navigation may happen
        // before it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
				ImageUriLoader.cacheAllImageUri(StartActivity.this);
            }
        }).start();
	}

	/**
	 * Sizes the splash views as fractions of the screen. On a 1080x1920 screen the top image is
	 * round(1920*0.31)=595 px tall with a 43 px right margin, the title is 724x346, and the middle
	 * gap is 634 px.
	 */
	private void setupSplashLayout() {
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;

		ImageView iv_top = (ImageView) findViewById(R.id.ivTop);
		// ivTop must hold a BitmapDrawable; any other drawable type makes these casts throw.
		int w = ((BitmapDrawable) iv_top.getDrawable()).getBitmap().getWidth();
		int h = ((BitmapDrawable) iv_top.getDrawable()).getBitmap().getHeight();
		int topHeight = Math.round(height * 0.31f);
		// keep the bitmap's aspect ratio
		int topWidth = w * topHeight / h;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_top
				.getLayoutParams();
		layoutParams.rightMargin = Math.round(width * 0.040f);
		iv_top.getLayoutParams().width = topWidth;
		iv_top.getLayoutParams().height = topHeight;
		Space top_space = (Space) findViewById(R.id.top_space);
		ViewGroup.LayoutParams topSpaceParams = top_space
				.getLayoutParams();
		topSpaceParams.height = Math.round(height * 0.060f);

		ImageView iv_title = (ImageView) findViewById(R.id.ivTitle);
		ViewGroup.LayoutParams titleParams = iv_title
				.getLayoutParams();
		titleParams.width = Math.round(width * 0.670f);
		titleParams.height = Math.round(height * 0.180f);

		Space mid_space = (Space) findViewById(R.id.middle_space);
		ViewGroup.LayoutParams middleSpaceParams = mid_space
				.getLayoutParams();
		middleSpaceParams.height = Math.round(height * 0.330f);

		ImageView iv_bottom = (ImageView) findViewById(R.id.ivSlogan);
		ViewGroup.LayoutParams sloganParams = iv_bottom
				.getLayoutParams();
		sloganParams.width = Math.round(width * 0.300f);
		sloganParams.height = Math.round(height * 0.060f);

		ImageView iv_best = (ImageView) findViewById(R.id.iv_best_of_2017);
		// The badge follows topHeight: 595/1.393 truncates to 427 px tall, and 427/1.435 truncates
		// to 297 px wide.
		int badgeHeight = (int) ((topHeight / 1.393f));
		iv_best.getLayoutParams().width = (int) (badgeHeight / 1.435f);
		iv_best.getLayoutParams().height = badgeHeight;
	}

	/**
	 * Each flag gets a draw of randomInt(100)+1, and a draw at or below its target stores false,
	 * otherwise true. With target 30, a draw of 17 stores false and 45 stores true; a target of 0
	 * or less can never match a positive draw, so it stores true.
	 */
	private void setupFunnyAdFlags() {
		int index = AppDataHelper.randomInt(100) + 1;
		int result = AppDataHelper.randomInt(100) + 1;
		int indexTarget = AdConfig.getMobvistaRateIndex(this);
		int resultTarget = AdConfig.getMobvistaRateResult(this);
		if (index > 0 && index <= indexTarget) {
			AppPrefs.putBoolean(this, "show_funny_ad_index", false);
		} else {
			AppPrefs.putBoolean(this, "show_funny_ad_index", true);
		}
		if (result > 0 && result <= resultTarget) {
			AppPrefs.putBoolean(this, "show_funny_ad_result", false);
		} else {
			AppPrefs.putBoolean(this, "show_funny_ad_result", true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 2 go to TtsEngine.checkTTSFinished; all other results go to the
		// superclass.
		if (requestCode == 2) {
			TtsEngine.getInstance((Context) this).checkTTSFinished(this, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Leaving the splash before its wait ends drops the pending message, so home is not opened
	 * afterwards.
	 */
	@Override
	protected void onDestroy() {
		splashHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Nothing inside this method stops a second call, so callers set hasNavigated first and rely
	 * on it for single navigation.
	 */
	private synchronized void goToHome() {
		startActivity(createHomeIntent());
		finish();
	}
}
