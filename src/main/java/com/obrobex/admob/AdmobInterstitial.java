/*
 * Wraps an AdMob InterstitialAd for the mediation layer. load checks its arguments, calls
 * AdmobSdk.init, creates the ad on the application context, attaches a listener and only then
 * requests the ad. Load results, closes and the leave-application event are forwarded to the
 * Mediation.MediationListener, the last one reported as a click. Once the ad is loaded, the caller
 * decides when to display it through isReady and show, both of which check isLoaded on the current
 * instance. show, isReady and destroy are synchronized on this object, so they cannot interleave
 * with one another; load is not synchronized.
 */
package com.obrobex.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoadRequest;
import com.obrobex.baseadlib.ads.mediation.InterstitialMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.log.AdLogger;

public class AdmobInterstitial extends InterstitialMediation {

	/**
	 * Replaced by each load and cleared by destroy; show and isReady treat null as not ready.
	 */
	InterstitialAd interstitialAd;
	AdConfig adConfig;
	/**
	 * Read from "ad_for_child" only when params exist, so it can carry over from an earlier load;
	 * when true the request builder gets a(true).
	 */
	boolean forChild;

	@Override
	public void load(Activity activity, AdLoadRequest loadRequest, Mediation.MediationListener listener) {
		AdLogger.getInstance().log(activity, "AdmobInterstitial:load");
		// A null listener throws because nothing could receive the failure; other bad arguments go
		// to onAdLoadFailed, and load returns early.
		if (activity == null || loadRequest == null || loadRequest.getAdConfig() == null || listener == null) {
			if (listener == null) {
				throw new IllegalArgumentException("AdmobInterstitial:Please check MediationListener is right.");
			} else {
				listener.onAdLoadFailed(activity, new AdError("AdmobInterstitial:Please check params is right."));
			}

			return;
		}

		AdmobSdk.init(activity);
		this.adConfig = loadRequest.getAdConfig();
		if (this.adConfig.getParams() != null) {
			forChild = this.adConfig.getParams().getBoolean("ad_for_child");
		}

		try {
			interstitialAd = new InterstitialAd(activity.getApplicationContext());
			interstitialAd.setAdUnitId(this.adConfig.getId());
			// Set before loadAd is called, so callbacks for this request are delivered to it.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if (listener != null) {
						listener.onAdClosed(activity);
					}

					AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdClosed");

				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					if (listener != null) {
						listener.onAdLoadFailed(activity, new AdError("AdmobInterstitial:onAdFailedToLoad errorCode:" + errorCode));
					}

					AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdFailedToLoad");

				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdLeftApplication");
					// Leaving the app is the one event forwarded as a click; onAdOpened is only
					// logged.
					if (listener != null) {
						listener.onAdClicked(activity);
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdOpened");

				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (listener != null) {
						// No view is handed over for an interstitial, so onAdLoad receives null
						// and the caller displays the ad later through show.
						listener.onAdLoad(activity, null);
					}

					AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdLoaded");

				}

			});

			AdRequest.Builder builder = new AdRequest.Builder();
			if (forChild) {
				builder.a(true);
			}
			AdRequest adRequest = builder.build();
			interstitialAd.loadAd(adRequest);

		} catch (Throwable e) {
			if (listener != null) {
				listener.onAdLoadFailed(activity, new AdError("AdmobInterstitial:load exception, please check log"));
			}
			AdLogger.getInstance().logError(activity, e);
		}

	}

	@Override
	public synchronized boolean show() {
		// Stays false when there is no ad or it has not finished loading; true means show was
		// called on a loaded ad.
		boolean isShowSuccess = false;
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
			isShowSuccess = true;
		}
		return isShowSuccess;
	}

	@Override
	public synchronized boolean isReady() {
		return interstitialAd != null && interstitialAd.isLoaded();
	}

	@Override
	public synchronized void destroy(Activity activity) {

		// Detaches the listener and drops the reference, after which isReady returns false and
		// show does nothing; any throwable is logged, not rethrown.
		try {
			if (interstitialAd != null) {
				interstitialAd.setAdListener(null);
				interstitialAd = null;
			}
			AdLogger.getInstance().log(activity, "AdmobInterstitial:destroy");
		} catch (Throwable throwable) {
			AdLogger.getInstance().logError(activity, throwable);
		}

	}
}
