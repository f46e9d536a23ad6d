/*
 * End-to-end ad tests through Robolectric. One follows a single run from the splash ad, through
 * the day-start ad, the rest and pause native cards in the workout, the result page's full-screen
 * and native ads, to the report page's native ad, closing each full-screen ad with Back. The other
 * checks that splash priority entries beginning with "f-" load only once a given package is
 * installed. The sent list is shared by the helpers: started drains each activity's started-intent
 * queue into it and takes out only the intent asked for, so intents read while looking for one
 * screen stay available for a later lookup.
 */
package loseweight.forwomen.workout.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.analytics.Tracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import loseweight.forwomen.workout.fitness.activity.ExerciseResultActivity;
import loseweight.forwomen.workout.fitness.activity.LWActionIntroActivity;
import loseweight.forwomen.workout.fitness.activity.LWCalendarActivity;
import loseweight.forwomen.workout.fitness.activity.StartActivity;
import loseweight.forwomen.workout.fitness.splash.SplashAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The Robolectric application, used for prefs, permissions and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents with a component that were drained from shadow queues but not yet claimed by
     * started.
     */
    private final List<Intent> sent = new ArrayList<>();

    @Test
    public void fromSplashToReportEachPlacementShowsItsAdAndTheRunGoesOnAfterItCloses() throws Exception {
        PrefUtils.putBoolean(app, "has_do_exercise", true); // new users get no full-screen ads
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RuntimeEnvironment.setQualifiers("+xhdpi"); // rest and pause cards need a screen 480 px wide

        // After 4 s of idling the splash must have shown its ad, with the home intent also
        // started.
        StartActivity splash = splash();
        assertTrue(SplashAdManager.getInstance().adShown);
        assertNotNull(started(splash, LWIndexActivity.class)); // home opens below the ad screen
        closeAd(splash, AdActivity.class);
        // The close path must record an analytics hit carrying the expected event action.
        assertTrue(Tracker.HITS.stream().anyMatch(h -> "广告关闭".equals(h.get("&ea"))));

        ArrayList<ActionItem> list = new ArrayList<>();
        // Two actions, ids 2 and 3, each with time 1, keep the workout short.
        for (int id : new int[]{2, 3}) {
            ActionItem item = new ActionItem();
            item.actionId = id;
            item.time = 1;
            list.add(item);
        }
        Intent intro = new Intent(app, LWActionIntroActivity.class).putExtra(LWActionIntroActivity.EXTRA_LIST, list);
        // Right after the splash ad the first start shows none; the next start shows the start ad.
        assertNotNull(started(start(intro).get(), LWDoActionActivity.class));
        ActivityController<LWActionIntroActivity> second = start(intro);
        assertNull(started(second.get(), LWDoActionActivity.class));
        // The stored last full-screen time proves the start ad was shown; the result page's ad
        // must later move it forward.
        long startAdTime = PrefUtils.getLong(app, "last_show_full_time", 0L);
        assertTrue(startAdTime > 0);
        second.pause(); // the ad screen covers the day, and Back on it brings the day back
        closeAd(second.get(), AdActivity.class);
        second.resume();
        // Once the ad closes and the intro resumes, the intro starts the workout it held back.
        Intent workout = started(second.get(), LWDoActionActivity.class);

        LWDoActionActivity doAction = Robolectric.buildActivity(LWDoActionActivity.class, workout).setup().get();
        Set<Integer> cards = new HashSet<>();
        Intent result = null;
        // Runs for up to 30 s of real time. Each pass idles the looper, records every native card
        // that is shown and filled, then clicks through whichever state is on screen until
        // ExerciseResultActivity is started.
        for (long end = System.currentTimeMillis() + 30000; result == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : new int[]{R.id.ly_native_ad, R.id.native_ad_layout_pause}) {
                View card = doAction.findViewById(id);
                if (card != null && card.isShown() && ((ViewGroup) card).getChildCount() > 0) cards.add(id);
            }
            // Once the pause card has been seen, the pause screen is left; otherwise pause is
            // pressed while an action is showing, so that the pause card appears.
            if (cards.contains(R.id.native_ad_layout_pause)) click(doAction, R.id.td_btn_back_pause);
            else if (doAction.findViewById(R.id.ly_action) != null) click(doAction, R.id.fab_pause);
            click(doAction, R.id.tv_skip);
            click(doAction, R.id.btn_skip);
            result = started(doAction, ExerciseResultActivity.class);
        }
        // Both the rest card and the pause card must have been seen filled at least once.
        assertEquals(2, cards.size());

        Activity resultPage = Robolectric.buildActivity(ExerciseResultActivity.class, result).setup().get();
        idle(1);
        assertTrue(PrefUtils.getLong(app, "last_show_full_time", 0L) > startAdTime);
        closeAd(resultPage, AdActivity.class);
        // After its full-screen ad closes, the result page's native slot holds exactly one ad
        // view.
        assertEquals(1, ((ViewGroup) resultPage.findViewById(R.id.native_ad_layout)).getChildCount());

        Activity report = Robolectric.buildActivity(LWCalendarActivity.class).setup().get();
        idle(1);
        assertEquals(1, ((ViewGroup) report.findViewById(R.id.view_native_ad1)).getChildCount());
    }

    @Test
    public void facebookEntriesOfTheSplashPriorityListLoadOnlyWhereTheFacebookAppIs() {
        PrefUtils.putBoolean(app, "has_do_exercise", true);
        // Limits the splash priority list to two "f-" entries.
        app.getSharedPreferences("ServerConfig", 0).edit()
                .putString("extends_data", "{\"splashAd\":{\"priority\":[\"f-h\",\"f-l\"]}}").commit();
        splash();
        // With no matching package installed the splash shows no ad, and a load-failure hit is
        // recorded.
        assertFalse(SplashAdManager.getInstance().adShown);
        assertTrue(Tracker.HITS.stream().anyMatch(h -> "广告加载失败".equals(h.get("&ea"))));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // After the package is installed, a fresh splash shows its ad, and the ad screen it opens
        // is closed with Back.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        StartActivity splash = splash();
        assertTrue(SplashAdManager.getInstance().adShown);
        closeAd(splash, AudienceNetworkActivity.class);
    }

    /**
     * Launches StartActivity as the launcher does and idles 4 s so the splash ad and home intent
     * can be started.
     */
    private static StartActivity splash() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(4);
        return splash;
    }

    /**
     * Builds the day intro for the given list, presses start and idles 1 s for any ad or workout
     * intent.
     */
    private static ActivityController<LWActionIntroActivity> start(Intent intro) {
        ActivityController<LWActionIntroActivity> controller = Robolectric.buildActivity(LWActionIntroActivity.class, intro).setup();
        controller.get().findViewById(R.id.btn_start).performClick();
        idle(1);
        return controller;
    }

    /** The last Intent for type among those started and not yet taken. */
    private Intent started(Activity activity, Class<?> type) {
        // Intents without a component are dropped; all others join sent, so earlier unclaimed
        // intents stay available too.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) sent.add(next);
        }
        Intent found = null;
        for (Intent next : sent) {
            // The last match wins, and only that one is removed; if nothing matches, null is
            // returned and remove(null) leaves sent as it was.
            if (next.getComponent().getClassName().equals(type.getName())) found = next;
        }
        sent.remove(found);
        return found;
    }

    /** Closes with Back the ad screen that a full-screen ad opened over activity. */
    private void closeAd(Activity activity, Class<? extends AdActivity> screen) {
        Intent ad = started(activity, screen);
        assertNotNull(ad);
        // The intent that opened the ad screen is used to build that screen, and Back on it closes
        // the ad.
        Robolectric.buildActivity(screen, ad).setup().get().onBackPressed();
    }

    /**
     * Clicks only a view that exists and is shown, so the workout loop can press every button and
     * only the current screen's buttons act.
     */
    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view != null && view.isShown()) view.performClick();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
