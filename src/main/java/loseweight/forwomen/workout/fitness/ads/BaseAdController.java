/*
 * Builds one ad object per controller from the configs a subclass supplies, hands it the
 * container, and releases it when it is done. loadAd creates the object only while none is held.
 * It wires both of the object's listener callbacks to release it through b(activity), clear the
 * field and call onAdFinished, then passes the container to it. destroyAd does the same release
 * without calling onAdFinished, so a later loadAd builds a fresh object.
 */
package loseweight.forwomen.workout.fitness.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

public abstract class BaseAdController {
    protected com.obrobex.funnyad.a_2 funnyAd;
    protected Context context;
    /**
     * Returned from c() of the config object handed to the ad object; 60000 ms is 60 seconds.
     */
    protected int timeoutMs = 60000;

    /**
     * 加载广告
     *
     * @param content_ad 广告容器
     */
    public void loadAd(final Activity activity, FrameLayout content_ad) {
        // A second call while an object is held, or a call with a null activity, does nothing.
        if (funnyAd == null && activity != null) {
            funnyAd = new com.obrobex.funnyad.a_2(activity, new com.obrobex.funnyad.a_2.
                    a_3() {

                @Override
                public com.obrobex.baseadlib.a.d a() {
                    return getPrimaryConfig();
                }

                @Override
                public com.obrobex.baseadlib.a.d b() {
                    return getBackupConfig();
                }

                @Override
                public int c() {
                    return timeoutMs;
                }

                @Override
                public List<com.obrobex.funnyad.effects.d> d() {
                    return null;
                }

            });
            funnyAd.a(new com.obrobex.funnyad.a_2.c() {
                @Override
                public void a() {
                    // The field may already be null if destroyAd ran first; onAdFinished still
                    // runs either way.
                    if (funnyAd != null) {
                        funnyAd.b(activity);
                        funnyAd = null;
                    }
                    onAdFinished();
                }

                @Override
                public void b() {
                    if (funnyAd != null) {
                        funnyAd.b(activity);
                        funnyAd = null;
                    }
                    onAdFinished();
                }
            });
            funnyAd.a(content_ad);
        }
    }

    /**
     * 销毁广告
     */
    public void destroyAd(Activity activity) {
        if (funnyAd != null) {
            funnyAd.b(activity);
            funnyAd = null;
        }
    }

    protected abstract void onAdFinished();

    /**
     * 设定主要广告
     */
    public abstract com.obrobex.baseadlib.a.d getPrimaryConfig();

    /**
     * 设定备用广告
     */
    public abstract com.obrobex.baseadlib.a.d getBackupConfig();

}
