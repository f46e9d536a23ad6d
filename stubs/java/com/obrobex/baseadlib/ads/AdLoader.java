// Stand-in for the ad SDK's loader (not served here): holds the request items in order, loads them one after another through the mediation class each names, and reports to the app's listener.
package com.obrobex.baseadlib.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.obrobex.baseadlib.ads.listener.AdCallback;
import com.obrobex.baseadlib.ads.listener.AdListener;
import com.obrobex.baseadlib.ads.listener.BannerAdListener;
import com.obrobex.baseadlib.ads.listener.BannerListener;
import com.obrobex.baseadlib.ads.listener.FullScreenAdListener;
import com.obrobex.baseadlib.ads.listener.InterstitialListener;
import com.obrobex.baseadlib.ads.mediation.BannerMediation;
import com.obrobex.baseadlib.ads.mediation.InterstitialMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class AdLoader extends ArrayList<AdRequestItem> {
    protected static final Consumer<Context> NONE = c -> { };
    private final BiConsumer<Context, View> onLoad;
    private final BiConsumer<Context, AdError> onFail;
    private final Consumer<Context> onClick, onShow, onClose;
    private Activity activity;
    private Mediation mediation;
    private Runnable whenNoFill;
    private int next;
    private boolean loading, loaded, destroyed;

    public AdLoader(AdListener l) { this(l::onAdLoad, l::onAdLoadFailed, l::onAdClick, NONE, NONE); }
    public AdLoader(AdCallback l) { this(l::onAdLoaded, l::onAdError, l::onAdClicked, NONE, NONE); }
    public AdLoader(BannerAdListener l) { this(l::onAdLoaded, l::onAdLoadFailed, l::onAdClicked, NONE, NONE); }
    public AdLoader(BannerListener l) { this(l::onAdViewLoaded, l::onAdLoadFailed, l::onAdClicked, NONE, NONE); }
    public AdLoader(FullScreenAdListener l) { this((c, v) -> { }, l::onAdLoadFailed, l::onAdClicked, l::onAdShown, l::onAdClosed); }
    public AdLoader(InterstitialListener l) { this((c, v) -> l.onAdLoaded(c), l::onAdLoadFailed, l::onAdClicked, NONE, l::onAdClosed); }

    protected AdLoader(BiConsumer<Context, View> onLoad, BiConsumer<Context, AdError> onFail, Consumer<Context> onClick,
                       Consumer<Context> onShow, Consumer<Context> onClose) {
        this.onLoad = onLoad;
        this.onFail = onFail;
        this.onClick = onClick;
        this.onShow = onShow;
        this.onClose = onClose;
    }

    /** Starts the chain on the main looper; whenNoFill runs once every item has failed. */
    public void load(Activity activity, Runnable whenNoFill) {
        this.activity = activity;
        this.whenNoFill = whenNoFill;
        loading = true;
        new Handler(Looper.getMainLooper()).post(this::loadNext);
    }

    private void loadNext() {
        if (destroyed) return;
        mediation = null;
        if (next >= size()) {
            loading = false;
            onFail.accept(activity, new AdError("AdLoader: no ad loaded"));
            if (whenNoFill != null) whenNoFill.run();
            return;
        }
        AdRequestItem item = get(next++);
        Mediation m = null;
        try {
            m = (Mediation) Class.forName(item.getClassName()).getDeclaredConstructor().newInstance();
            mediation = m;
            m.load(activity, new ADRequest(item.getParams()), listener(m));
        } catch (Throwable e) {
            Log.w("AdLoader", item.getClassName() + ": " + e);
            failed(m);
        }
    }

    private void failed(Mediation m) {
        if (m != mediation || destroyed) return;
        if (m != null) m.destroy(activity);
        loadNext();
    }

    private Mediation.MediationListener listener(final Mediation m) {
        return new Mediation.MediationListener() {
            @Override
            public void onAdLoad(Activity a, View view) {
                if (m != mediation) return;
                loading = false;
                loaded = true;
                onLoad.accept(a, view);
            }

            @Override
            public void onAdLoadFailed(Activity a, AdError error) {
                Log.w("AdLoader", String.valueOf(error));
                failed(m);
            }

            @Override
            public void onAdClosed(Activity a) {
                if (m == mediation) onClose.accept(a);
            }

            @Override
            public void onAdClicked(Activity a) {
                if (m == mediation) onClick.accept(a);
            }
        };
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded interstitial once; the mediation reports its close. */
    public boolean show() {
        if (!loaded || !(mediation instanceof InterstitialMediation) || !((InterstitialMediation) mediation).show()) return false;
        loaded = false;
        onShow.accept(activity);
        return true;
    }

    public void resume() {
        if (mediation instanceof BannerMediation) ((BannerMediation) mediation).onResume();
    }

    public void pause() {
        if (mediation instanceof BannerMediation) ((BannerMediation) mediation).onPause();
    }

    public void destroy(Activity activity) {
        destroyed = true;
        loading = loaded = false;
        if (mediation != null) mediation.destroy(activity);
        mediation = null;
    }
}
