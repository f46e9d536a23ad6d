// Stand-in for the "funny" ad SDK's ad (not served here): loads the primary ad, else the backup, shows its view in the given frame with a close mark, and reports close or failure.
package com.obrobex.funnyad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.funnyad.effects.ParticleAnimator;

import java.util.List;

public class FunnyAd {
    public interface AdProvider {
        AdLoader getPrimaryAd();

        AdLoader getBackupAd();

        int getRefreshInterval();

        List<? extends ParticleAnimator> getEffects();
    }

    public interface OnFinishListener {
        void onClosed();

        void onFailed();
    }

    private final Activity activity;
    private final AdProvider provider;
    private OnFinishListener listener;
    private FrameLayout container;
    private AdLoader loader;
    private boolean destroyed;

    public FunnyAd(Activity activity, AdProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void show(FrameLayout container) {
        this.container = container;
        load(provider.getPrimaryAd(), true);
    }

    private void load(AdLoader ad, boolean primary) {
        Runnable failed = () -> {
            if (destroyed) return;
            if (primary) load(provider.getBackupAd(), false);
            else if (listener != null) listener.onFailed();
        };
        loader = ad;
        if (ad == null) new Handler(Looper.getMainLooper()).post(failed);
        else ad.load(activity, failed);
    }

    public void setAdView(View view) {
        container.removeAllViews();
        container.addView(view);
        TextView close = new TextView(activity);
        close.setText("\u00d7");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x99000000);
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(v -> {
            if (listener != null) listener.onClosed();
        });
        container.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void destroy(Activity activity) {
        destroyed = true;
        if (loader != null) loader.destroy(activity);
        if (container != null) container.removeAllViews();
    }
}
