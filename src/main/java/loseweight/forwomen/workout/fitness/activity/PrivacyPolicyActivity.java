/*
 * Shows a fixed privacy policy page in an embedded web view, with a progress bar that disappears
 * once loading reaches 100. Links tapped inside the page load in the same view. A static flag can
 * also open the page in an outside viewer one time. Back and up both replace this screen with the
 * settings screen.
 */
package loseweight.forwomen.workout.fitness.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cylalor.thirtydaylib.base.BaseActivity;

import loseweight.forwomen.workout.fitness.R;

public class PrivacyPolicyActivity extends BaseActivity {
    /**
     * When this is true at creation, the page is also handed to an external viewer, and the flag
     * is then cleared so the hand-off happens once.
     */
    private static boolean pendingPolicyOpen = false;

    private ProgressBar progressBar;
    private WebView webView;

    @Override
    public void setListeners() {
        getSupportActionBar().setTitle(getString(R.string.privacy_policy));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups need the layout to be in place by the time super.onCreate returns.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // Turns off storing passwords and form entries typed into the page.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        String url = "http://policy.example/privacypolicy.html";
        webView.loadUrl(url);
        if (pendingPolicyOpen) {
            go("http://policy.example/privacypolicy.html");
            pendingPolicyOpen = false;
        }
    }

    @Override
    public String getPageName() {
        return "隐私声明页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnToSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToSettings();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the settings screen anew and finishes this one, rather than returning to whatever
     * screen came before.
     */
    private void returnToSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        finish();
    }

    public void go(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the viewer start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent); // launch intent

    }
}
