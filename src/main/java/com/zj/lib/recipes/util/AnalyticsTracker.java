/*
 * Sends Google Analytics screen views and events to two trackers at once through one lazily built
 * singleton. Each public static method fetches the instance, then uses the primary tracker (id
 * from prefix) and the secondary tracker (id from trackingId), each created on first use and
 * reused afterwards. Exceptions and Errors from building or sending are caught and printed rather
 * than passed to the caller.
 */
package com.zj.lib.recipes.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zj.lib.recipes.RecipesConfig;

public class AnalyticsTracker {

	private static AnalyticsTracker instance = null;

	/**
	 * Public and non-final, so a new value only takes effect if set before the primary tracker is
	 * first created.
	 */
	public static String prefix = RecipesConfig.sourceName;
	private static String trackingId = "UA-00000000-0";

	private Tracker primaryTracker;

	private GoogleAnalytics analytics;

	private Tracker secondaryTracker;

	private AnalyticsTracker() {
	}

	public static void sendScreen(Context context, String screen) {
		AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
		if (analyticsTracker != null) {
			try {
				sendScreenView(screen, analyticsTracker.getPrimaryTracker(context));
				// The primary send runs first; if it throws, the secondary send is skipped.
				sendScreenView(screen, analyticsTracker.getSecondaryTracker(context));
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}

	private static void sendScreenView(String screen, Tracker tracker) {
		tracker.setScreenName(screen);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Sends an event with category, action and label to both trackers.
	 * The value is not sent.
	 */
	public static void sendEvent(Context context, String category, String action, String label, Long value) {
		AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
		if (analyticsTracker != null) {
			try {
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.setCategory(category);
				builder.setAction(action);
				builder.setLabel(label);

				analyticsTracker.getPrimaryTracker(context).send(builder.build());
				// Same order as sendScreen: a throw from the primary send skips this one.
				analyticsTracker.getSecondaryTracker(context).send(builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the event with a null value, then writes category-action-label to logcat at error
	 * level; e.g. "ad", "show", "day" logs "ad-show-day".
	 */
	public static void logEvent(Context context, String category, String action, String lab) {
		sendEvent(context, category, action, lab, null);
		Log.e("--ad_log--", category + "-" + action+ "-" + lab);
	}

	private Tracker getSecondaryTracker(Context context) {
		if (secondaryTracker == null) {
			secondaryTracker = createTracker(context, trackingId);
		}
		return secondaryTracker;
	}

	private Tracker getPrimaryTracker(Context context) {
		if (primaryTracker == null) {
			primaryTracker = createTracker(context, prefix);
		}
		return primaryTracker;
	}

	/**
	 * Stores the GoogleAnalytics instance in analytics on each call and uses the application
	 * context rather than the one passed in.
	 */
	private Tracker createTracker(Context context, String id) {
		analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
		return analytics.newTracker(id);
	}

	/**
	 * The context is not used; the first call creates the instance and later calls return it, so
	 * the result is never null.
	 */
	private static AnalyticsTracker getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}
}
