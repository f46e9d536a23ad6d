// Stand-in for the Altamob SDK's native ad request (not served here): loads placeholder ads for a placement on the main looper and reports clicks on the views registered for them.
package com.mobi.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ADNatived {
    private final Activity activity;
    private final String placementId;
    private final int count;
    private ADListener listener;

    public ADNatived(Activity activity, String placementId, int count) {
        this.activity = activity;
        this.placementId = placementId;
        this.count = count;
    }

    public void loadAd(ADListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.listener == null) return;
            if (!ADSDK.getInstance(activity).initialized || TextUtils.isEmpty(placementId)) {
                this.listener.onError(new ADError(1, "no ad for placement " + placementId), placementId);
                return;
            }
            List<AD> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) ads.add(new AD("Ad " + (i + 1)));
            this.listener.onLoaded(ads, placementId);
        });
    }

    public void registerViewForInteraction(AD ad, View view) {
        view.setOnClickListener(v -> {
            if (listener != null) listener.onClick(ad, placementId);
        });
        if (listener != null) listener.onShowed(ad, placementId);
    }

    public void destroy() {
        listener = null;
    }
}
