/*
 * Robolectric tests for the app-promotion page and the result page's self-ad card. The page test
 * opens the promotion WebView from home's menu and drives its JavaScript bridge the way the page
 * would, from a non-main thread through onJsThread. Answers come back as javascript: URLs only
 * after the main looper runs. The card test stores two ads in the server config and expects the
 * card to skip the app's own package, open the store for the other one and report that none
 * remain.
 */
package loseweight.forwomen.workout.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.utils.AloneAdHelper;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AloneAdActivityTest {

    @Test
    public void homeOpensThePromotionPageAndItsBridgeAnswers() throws Exception {
        LWIndexActivity home = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.lw_menu_more_apps);
        Intent open = shadowOf(home).getNextStartedActivity();
        AloneAdActivity page = Robolectric.buildActivity(AloneAdActivity.class, open).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        // The page loads the promotion list with id 1 and the en_us language.
        assertEquals("https://sale.example/app/list.html?id=1&lang=en_us", web.getLastLoadedUrl());
        // Firing onPageFinished by hand is what makes the hidden WebView visible.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The bridge is registered under the name "opreation".
        final AloneAdActivity.JsBridge bridge = (AloneAdActivity.JsBridge) web.getJavascriptInterface("opreation");
        // Each key maps to an array whose third entry is a package; the uninstalled package is
        // answered "true" and the app's own installed package "false".
        onJsThread(bridge, "{\"a\":[\"A\",\"i\",\"com.example.other\"],\"b\":[\"B\",\"i\",\"" + page.getPackageName() + "\"]}");
        // The answer is posted to the main looper, so the loaded URL has not changed until idle
        // runs.
        assertEquals("https://sale.example/app/list.html?id=1&lang=en_us", web.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cb({\"a\":\"true\",\"b\":\"false\"})", web.getLastLoadedUrl());

        bridge.geturl("market://details?id=com.example.other");
        Intent play = shadowOf(page).getNextStartedActivity();
        // The market link gains a referrer query and is sent to the com.android.vending package.
        assertEquals("market://details?id=com.example.other&referrer=utm_source%3DNABS%26utm_medium%3Dsetting_drawer",
                play.getDataString());
        assertEquals("com.android.vending", play.getPackage());

        // The bridge page reads no files, and a link off the promotion site opens outside it.
        assertFalse(webView.getSettings().getAllowFileAccess());
        // An off-site link is not loaded in the WebView, whose last URL stays the callback, but is
        // started as an activity.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/news.html");
        assertEquals("javascript:cb({\"a\":\"true\",\"b\":\"false\"})", web.getLastLoadedUrl());
        assertEquals("http://other.example/news.html", shadowOf(page).getNextStartedActivity().getDataString());
        // A link on the same site loads inside the WebView.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://sale.example/app/list.html?id=2");
        assertEquals("https://sale.example/app/list.html?id=2", web.getLastLoadedUrl());

        // Nothing left to promote (only installed apps) or a bad list: the page closes with 77.
        for (String data : new String[]{"{\"b\":[\"B\",\"i\",\"" + page.getPackageName() + "\"]}", "[]"}) {
            AloneAdActivity other = Robolectric.buildActivity(AloneAdActivity.class, open).setup().get();
            onJsThread((AloneAdActivity.JsBridge) shadowOf((WebView) other.findViewById(R.id.webView))
                    .getJavascriptInterface("opreation"), data);
            assertTrue(other.isFinishing());
            // Each data string must finish the page with result code 77.
            assertEquals(77, shadowOf(other).getResultCode());
        }
    }

    @Test
    public void resultPageCardSkipsInstalledAppsAndOpensPlay() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Two ads, the app's own package first, so the card must skip it and show Yoga.
        String ads = "{\"alone_self_ads\":[" + ad(app.getPackageName(), "Me") + "," + ad("com.example.yoga", "Yoga") + "]}";
        app.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE).edit().putString("extends_data", ads).commit();
        ExerciseResultActivity result = Robolectric.buildActivity(ExerciseResultActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup card = result.findViewById(R.id.ly_alone_self_ads);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Yoga", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        card.getChildAt(0).performClick();
        Intent play = shadowOf(result).getNextStartedActivity();
        assertEquals("market://details?id=com.example.yoga", play.getDataString());
        assertEquals("com.android.vending", play.getPackage());
        // The stored index is 2 after both ads have been looked at, one skipped and one shown.
        assertEquals(2, AppPrefs.getInt(app, "ALONE_SELF_ADS_INDEX", 0));
        // Both ads used up: the next card shows nothing and says so.
        assertFalse(AloneAdHelper.showAloneAd(result, new FrameLayout(result), R.layout.layout_alone_self_ads));
    }

    /**
     * Builds one ad entry in the JSON shape the helper reads, with empty action, cover and icon
     * fields.
     */
    private static String ad(String pkg, String name) {
        return "{\"action\":\"\",\"app_cover\":\"\",\"app_des\":\"Try " + name + "\",\"app_name\":\"" + name
                + "\",\"market_url\":\"market://details?id=" + pkg + "\",\"package\":\"" + pkg + "\",\"app_icon\":\"\"}";
    }

    /**
     * The bridge is called on a separate thread and joined, as a page's script call would arrive
     * off the main thread; anything the bridge posts then waits on the main looper.
     */
    private static void onJsThread(final AloneAdActivity.JsBridge bridge, final String data) throws InterruptedException {
        Thread js = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.getandroid("cb", data);
            }
        });
        js.start();
        js.join();
    }
}
