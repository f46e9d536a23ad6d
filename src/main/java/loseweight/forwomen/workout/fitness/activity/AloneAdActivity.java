/*
 * Shows a promotion web page in a WebView with particle effects drawn over it, and lets the page's
 * script talk to the app through a JavaScript bridge. onCreate starts building the effects on a
 * worker thread, sets up the WebView, registers the bridge and loads the page with the device
 * language and country appended. The page's script calls getandroid with a JSON map of entries.
 * The bridge marks each entry true or false and answers through a script callback, but only after
 * onPageFinished has set pageReady, so it does not matter whether the page finishes loading or the
 * script call arrives first. The script's geturl opens a store link with referrer parameters, and
 * links to other hosts leave the app.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.obrobex.baseadlib.util.AdBlockChecker;
import com.obrobex.funnyad.effects.ParticleAnimator;
import com.obrobex.funnyad.effects.ParticleResources;
import com.obrobex.funnyad.effects.ParticlesView;
import com.obrobex.funnyad.effects.ScreenUtils;
import com.obrobex.funnyad.effects.particle.CirclePparticleEffect;
import com.obrobex.funnyad.effects.particle.FlakeParticleEffect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.click.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AloneAdActivity extends BaseActivity {
	private static String adUrl = "https://sale.example/app/list.html?id=1";
	private WebView webView;
	/**
	 * When this is true at onCreate, the page URL is also opened outside the app, and the flag is
	 * then cleared.
	 */
	private static boolean pendingOpen = false;
	private ParticlesView particlesView;
	private ParticleAnimator particleAnimator;
	private ParticleAnimator secondAnimator;
	/**
	 * Receives the effect list built off the UI thread as message 0; the null check drops a result
	 * that arrives after onDestroy has released the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 && particlesView != null) {
				particlesView.setAnimators((List<ParticleAnimator>) msg.obj);
				particlesView.start();
			}
		}
	};
	/**
	 * A single instance is shared with the WebViewClient, so onPageFinished can send the data that
	 * the script stored through getandroid.
	 */
	private JsBridge jsBridge = new JsBridge();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = (WebView) this.findViewById(R.id.webView);
		particlesView = (ParticlesView) this.findViewById(R.id.effects_view);
		startParticleEffects();

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String s) {
				// Only https pages of the promotion site stay in this view, which has the bridge;
				// any other link opens outside the app.
				Uri uri = Uri.parse(s);
				if ("https".equals(uri.getScheme()) && TextUtils.equals(uri.getHost(), Uri.parse(adUrl).getHost())) {
					webView.loadUrl(s);
				} else {
					try {
						go(s);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning true in both branches means the WebView never follows a link on its
				// own; same-host links are loaded explicitly above.
				return true;
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
				// Marks the page ready and sends any answer that getandroid stored before the page
				// finished; without this, an early script call would never be answered.
				jsBridge.flushPendingCall();
				AloneAdActivity.this.webView.setVisibility(View.VISIBLE);
				EventTracker.logEvent(AloneAdActivity.this, "抽屉内推", "打开成功", "");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				EventTracker.logEvent(AloneAdActivity.this, "抽屉内推", "打开失败", "" + errorCode);
			}
		});

		String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
		WebSettings webSetting = webView.getSettings();
		// Saved passwords, form data and file access are turned off; the app cache lives in the
		// app's cache directory and is capped at 8 MiB.
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);

		webSetting.setAppCacheMaxSize(8 * 1024 * 1024);// 设置webview缓存的大小
		webSetting.setAppCachePath(appCachePath);
		webSetting.setAllowFileAccess(false);
		webSetting.setAppCacheEnabled(true);
		//让webView支持js
		webView.getSettings().setJavaScriptEnabled(true);
		// The name must match what the page's script calls; the bridge methods are reachable only
		// because JavaScript is enabled on the line before.
		webView.addJavascriptInterface(jsBridge, "opreation");

		// For a device locale of English/United States, this appends &lang=en_us; the base URL
		// already carries a query, so the joining character is &.
		String url = adUrl+"&lang="+getResources().getConfiguration().locale.getLanguage().toLowerCase()+"_"+getResources().getConfiguration().locale.getCountry().toLowerCase();
		webView.loadUrl(url);

		if (pendingOpen) {
			go(url);
			pendingOpen = false;
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_webview_alonead;
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initData() {
	}

	@Override
	public void setListeners() {
	}

	@Override
	public String getPageName() {
		return "网页内推";
	}

	@Override
	protected void onStart() {
		// Logged before super.onStart on every start, including when the user returns from the
		// background.
		EventTracker.logEvent(AloneAdActivity.this, "抽屉内推", "点击", "");
		super.onStart();
	}

	private void startParticleEffects() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the effects are built here; the view gets them on the UI thread, where
				// onDestroy may already have released it.
				handler.obtainMessage(0, createEffects()).sendToTarget();
			}
		}).start();
	}

	/**
	 * Called from onDestroy; nulling particlesView turns a late handler message into a no-op, and
	 * each animator is released at most once.
	 */
	private void releaseEffects() {
		if (this.particlesView != null) {
			this.particlesView.stop();
			this.particlesView.release();
			this.particlesView = null;
		}
		if (particleAnimator != null) {
			particleAnimator.release();
			particleAnimator = null;
		}
		if (secondAnimator != null) {
			secondAnimator.release();
			secondAnimator = null;
		}
	}

	/**
	 * Runs on the worker thread. Builds a looping circle effect and a looping flake effect that
	 * share one paint, one resource set and full-screen bounds, and keeps them in fields so
	 * releaseEffects can free them.
	 */
	private List<ParticleAnimator> createEffects() {
		List<ParticleAnimator> result = null;
		if (null == result) {
			result = new ArrayList<>();
		}
		if (result.isEmpty()) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			Rect constraints = new Rect(0, 0, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
			ParticleResources res = new ParticleResources(this);
			CirclePparticleEffect circleEffect = new CirclePparticleEffect(this, res);
			particleAnimator = new ParticleAnimator(circleEffect, constraints, paint);
			particleAnimator.setRepeatCount(ValueAnimator.INFINITE);
			particleAnimator.setRepeatMode(ValueAnimator.RESTART);
			result.add(particleAnimator);
			FlakeParticleEffect flakeEffect = new FlakeParticleEffect(this, res);
			secondAnimator = new ParticleAnimator(flakeEffect, constraints, paint);
			secondAnimator.setRepeatCount(ValueAnimator.INFINITE);
			secondAnimator.setRepeatMode(ValueAnimator.RESTART);
			result.add(secondAnimator);
		}
		return result;
	}


	@Override
	protected void onDestroy() {
		releaseEffects();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finishActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void finishActivity() {
		finish();
	}

	/**
	 * Opens any URL with ACTION_VIEW in a new task; startActivity throws when no app can handle
	 * it, and the WebViewClient catches that.
	 */
	public void go(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		startActivity(intent);
	}

	public class JsBridge {
		private String callbackName = "";
		//解析好展示在网页的字段以及值（true，false）
		private JSONObject pendingData = null;
		/**
		 * Set by flushPendingCall on the first onPageFinished; getandroid sends its answer itself
		 * only once this is true.
		 */
		private boolean pageReady = false;
		/**
		 * Set once the callback has been sent; after that, new getandroid data is stored but only
		 * sent on the next onPageFinished.
		 */
		private boolean dispatched = false;

		/**
		 * 注意  下面的 是js调起的时候传来的参数，不能随便修改(此注解也不能删除)
		 *
		 * @param callbackName 回调名称
		 * @param data json数据
		 */
		@JavascriptInterface
		public void getandroid(String callbackName, String data) {
			// Each key maps to an array whose third element is a package name; arrays with two or
			// fewer elements are left out of the answer. Example: {"a":["x","y","p1"],"b":["x"]}
			// with p1 not blocked gives {"a":"true"}.
			try {
				JSONObject json = new JSONObject(data);
				Iterator<String> keys = json.keys();
				JSONObject dataObject = new JSONObject();
				boolean hasIcon = false;
				while (keys.hasNext()) {
					String key = keys.next();
					// getJSONArray throws when a value is not an array, which leads to the catch
					// block and finishes the activity.
					JSONArray jsonArray = json.getJSONArray(key);
					if (jsonArray.length() > 2) {
						String pkg = jsonArray.getString(2);
						if (!AdBlockChecker.isBlocked(AloneAdActivity.this, pkg)) {
							dataObject.put(key, "true");
							hasIcon = true;
						} else {
							dataObject.put(key, "false");
						}
					}
				}
				// When no entry passed the check, or AppConstants.vibrateEnabled is set, the
				// activity finishes with result code 77 instead of answering.
				if (hasIcon && !AppConstants.vibrateEnabled) {

					this.callbackName = callbackName;
					this.pendingData = dataObject;
					if (pageReady && !dispatched) {
						// Bridge methods run off the UI thread, so the WebView call is posted; if
						// the page is not ready yet, onPageFinished sends the answer instead.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								flushPendingCall();
							}
						});
					}
				} else {
					setResult(77);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();

				setResult(77);
				finish();
			}
		}

		/**
		 * Called on the UI thread. Builds a javascript: URL that calls the stored callback with
		 * the JSON object as its argument, for example cb({"a":"true"}); nothing is sent until
		 * both a callback name and data exist.
		 */
		public void flushPendingCall() {
			pageReady = true;
			if (webView != null && !TextUtils.isEmpty(callbackName) && pendingData != null) {
				webView.loadUrl("javascript:" + callbackName + "(" + pendingData + ")");
				dispatched = true;
			}
		}

		@JavascriptInterface
		public void geturl(String url) {
			// The parameter is appended as is, so url must already contain a query part.
			String param = "&referrer=utm_source%3DNABS%26utm_medium%3Dsetting_drawer";
			String referrerUrl = url + param;
			Log.i("myLog", "url:" + referrerUrl);
			try {
				Uri uri = Uri.parse(referrerUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// First tries the store app by package; if starting it throws, the same URL is
				// opened with any app that can handle it.
				intent.setPackage("com.android.vending");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Uri uri = Uri.parse(referrerUrl);
				Intent intentWeb = new Intent(Intent.ACTION_VIEW, uri);
				intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentWeb);
			}
		}
	}
}
