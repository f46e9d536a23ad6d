/*
 * Starts a banner request with this activity as the context, then calls finish() in the same
 * onCreate, so the activity never stays on screen.
 */
package com.cylalor.thirtydaylib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cylalor.thirtydaylib.ad.BannerAdManager;

/**
 * Screen-less activity the splash starts so the rest/pause banner can begin loading; it closes at once.
 */
public class EmptyActivityForBannerAd extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BannerAdManager.getInstance().loadBanner(this);
        finish();
    }
}
