// Stand-in for the "funny" ad SDK's ad under its obfuscated names (not served here): the same ad, with its provider and finish listener renamed.
package com.obrobex.funnyad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.funnyad.effects.ParticleAnimator;

import java.util.List;

public class a_2 extends FunnyAd {
    public interface a_3 {
        com.obrobex.baseadlib.a.d a();

        com.obrobex.baseadlib.a.d b();

        int c();

        List<com.obrobex.funnyad.effects.d> d();
    }

    public interface c {
        void a();

        void b();
    }

    public a_2(Activity activity, a_3 provider) {
        super(activity, new AdProvider() {
            @Override
            public AdLoader getPrimaryAd() {
                return provider.a();
            }

            @Override
            public AdLoader getBackupAd() {
                return provider.b();
            }

            @Override
            public int getRefreshInterval() {
                return provider.c();
            }

            @Override
            public List<? extends ParticleAnimator> getEffects() {
                return provider.d();
            }
        });
    }

    public void a(c listener) {
        setOnFinishListener(new OnFinishListener() {
            @Override
            public void onClosed() {
                listener.a();
            }

            @Override
            public void onFailed() {
                listener.b();
            }
        });
    }

    public void a(FrameLayout container) {
        show(container);
    }

    public void a(View view) {
        setAdView(view);
    }

    public void b(Activity activity) {
        destroy(activity);
    }
}
