/*
 * Runs the ad adapters through AdLoader inside a Robolectric activity. Each test queues request
 * items in order. When an item fails, the loader moves on to the next one; when none fills, it
 * calls the no-fill callback. Results land in the `view` and `noFill` fields. Those fields persist
 * across loads within one test, so some tests reset them before loading again.
 */
package com.obrobex.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.obrobex.altamob.AltamobTypes;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.AdRequestItem;
import com.obrobex.baseadlib.ads.AdUnitConfig;
import com.obrobex.baseadlib.ads.listener.BannerListener;
import com.obrobex.baseadlib.ads.listener.InterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {

    /**
     * Host activity passed to every load.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Last view handed over by a banner listener; only ever set, never cleared by load.
     */
    private View view;
    /**
     * Set by the no-fill callback when no queued item produced an ad.
     */
    private boolean noFill;

    /**
     * Builds a loader whose banner listener records the delivered view, queues the items in the
     * given order and starts loading. It then drains the main looper so that posted callbacks have
     * run before the caller asserts.
     */
    private void load(AdRequestItem... items) {
        AdLoader loader = new AdLoader(new BannerListener() {
            public void onAdLoadFailed(Context context, AdError error) {
            }

            public void onAdClicked(Context context) {
            }

            public void onAdViewLoaded(Context context, View v) {
                view = v;
            }
        });
        for (AdRequestItem item : items) {
            loader.add(item);
        }
        loader.load(activity, () -> noFill = true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void admobBannerAndNativeAdaptersHandOverTheirViews() {
        // The same field is reused by each load; each following assertion checks views that only
        // that ad type's layout contains.
        load(new AdRequestItem(AdmobTypes.BANNER, "h", new AdUnitConfig("unit")));
        assertTrue(view instanceof AdView);
        load(new AdRequestItem(AdmobTypes.NATIVE_BANNER, "h", new AdUnitConfig("unit")));
        assertNotNull(view.findViewById(R.id.ad_native_banner_root_linearLayout));
        assertNotNull(view.findViewById(R.id.ad_title_textview));
        load(new AdRequestItem(AdmobTypes.NATIVE, "h", new AdUnitConfig("unit")));
        assertNotNull(view.findViewById(R.id.ad_cover_imageview));
    }

    @Test
    public void admobNativeAdsWhoseLayoutLacksTheAdViewsFallThroughToTheNextItem() {
        AdUnitConfig banner = new AdUnitConfig("unit");
        // This layout lacks the views a native ad binds to, so the native-banner item fails and
        // the loader falls through to the plain banner.
        banner.getExtras().putInt("layout_id", R.layout.ad_native_banner_root);
        load(new AdRequestItem(AdmobTypes.NATIVE_BANNER, "h", banner),
                new AdRequestItem(AdmobTypes.BANNER, "h", new AdUnitConfig("unit")));
        assertTrue(view instanceof AdView);
        AdUnitConfig card = new AdUnitConfig("unit");
        card.getExtras().putInt("layout_id", R.layout.ad_native_banner_root);
        // With no fallback item, the failing native card ends in the no-fill callback.
        load(new AdRequestItem(AdmobTypes.NATIVE, "h", card));
        assertTrue(noFill);
    }

    @Test
    public void admobInterstitialLoadsShowsAndCloses() {
        // Slot 0 records the load callback, slot 1 the close callback.
        boolean[] events = new boolean[2];
        AdLoader loader = new AdLoader(new InterstitialListener() {
            public void onAdClicked(Context context) {
            }

            public void onAdLoaded(Context context) {
                events[0] = true;
            }

            public void onAdClosed(Context context) {
                events[1] = true;
            }

            public void onAdLoadFailed(Context context, AdError error) {
            }
        });
        loader.add(new AdRequestItem(AdmobTypes.INTERSTITIAL, "h", new AdUnitConfig("unit")));
        // No no-fill callback is needed here; only the listener events are checked.
        loader.load(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events[0]);
        // show reports true only with a loaded ad; it starts the ad activity.
        assertTrue(loader.show());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events[1]); // the ad screen is open until Back closes it
        // Launches the activity that show requested and presses Back to trigger the close
        // callback.
        Robolectric.buildActivity(AdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .onBackPressed();
        assertTrue(events[1]);
    }

    @Test
    public void altamobCardShowsTheAdAndAFailedAltamobFallsThroughToAdmob() {
        // The Altamob native card binds the ad's title into the shared title view.
        load(new AdRequestItem(AltamobTypes.NATIVE, new AdUnitConfig("placement")));
        assertEquals("Ad 1", ((TextView) view.findViewById(R.id.ad_title_textview)).getText().toString());
        // Cleared so the next assertion can only pass on a view delivered by the second load.
        view = null;
        // The empty placement fails, so the view must come from the Admob native item queued after
        // it.
        load(new AdRequestItem(AltamobTypes.NATIVE, new AdUnitConfig("")),
                new AdRequestItem(AdmobTypes.NATIVE, "h", new AdUnitConfig("unit")));
        assertNotNull(view.findViewById(R.id.ad_cover_imageview));
    }

    @Test
    public void altamobBannerOnlyInitLoadsNothing() {
        AdUnitConfig config = new AdUnitConfig("placement");
        // With only_init set, the banner initialises without requesting an ad. No view arrives,
        // and the loader reports no fill.
        config.getExtras().putBoolean("only_init", true);
        load(new AdRequestItem(AltamobTypes.BANNER, config));
        assertNull(view);
        assertTrue(noFill);
    }
}
