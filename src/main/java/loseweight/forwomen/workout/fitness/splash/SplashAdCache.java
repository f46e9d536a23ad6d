/*
 * Keeps one process-wide ad view for the splash screen. preload starts a single AdManager2 load
 * through AdConfig's second ad group. The load callback stores the returned view and posts
 * ProgressEvent(1) on the default EventBus. showInto later moves that stored view into a caller's
 * container. release destroys the managers and drops the singleton, so the next getInstance builds
 * a fresh, empty cache. A second preload does nothing while a loader exists, so release has to run
 * before another load can start.
 */
package loseweight.forwomen.workout.fitness.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.event.ProgressEvent;
import com.cylalor.thirtydaylib.util.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdLoader;
import com.obrobex.baseadlib.ads.listener.AdCallback;
import com.obrobex.baseadlib.ads.mediation.AdManager2;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动页广告缓存工具（单例）
 * <ul>
 *   <li>调用 {@link #preload(Activity)} 预加载广告 View</li>
 *   <li>显示时从缓存取 View 放入容器</li>
 * </ul>
 */
public class SplashAdCache {

    private static SplashAdCache instance;

    /**
     * Lazy singleton, synchronized so that two threads cannot create two caches. Because release
     * nulls instance, a call after release returns a new cache.
     */
    public static synchronized SplashAdCache getInstance() {
        if (instance == null) {
            instance = new SplashAdCache();
        }
        return instance;
    }

    private AdManager2 loader;
    private View cachedView;
    private long loadTime;
    private long lastShowTime;
    private boolean shown;
    private View nextView;
    private AdManager2 nextLoader;

    /**
     * 预加载启动页广告 View
     */
    public synchronized void preload(final Activity activity) {
        // 单例缓存：已在加载或已缓存则不重复加载
        if (loader != null) return;
        if (activity == null) return;

        // Only a successful load with a non-null view is handled. Errors and clicks are ignored,
        // so after a failed load cachedView stays null and showInto returns false.
        AdLoader adLoader = new AdLoader(new AdCallback() {
            @Override
            public void onAdLoaded(Context context, View view) {
                if (view != null) {
                    cachedView = view;
                    // 广告加载完成，发送通知事件
                    EventBus.getDefault().post(new ProgressEvent(1));
                }
            }

            @Override
            public void onAdError(Context context, AdError adError) {
            }

            @Override
            public void onAdClicked(Context context) {
            }
        });

        // Assigning loader is what makes later preload calls return early. loadTime records when
        // this load was set up.
        loader = new AdManager2(activity, AdConfig.addSecondGroupAds(activity, adLoader));
        loadTime = System.currentTimeMillis();
    }

    /**
     * 将缓存的广告 View 放入容器，成功返回 true
     */
    public boolean showInto(Activity activity, ViewGroup container) {
        try {
            // 超过30秒，换新广告
            if ((System.currentTimeMillis() - lastShowTime) > 30 * 1000L && nextView != null) {
                // The swap happens only when nextView is filled and more than 30 s have passed
                // since lastShowTime. lastShowTime starts at 0, so the first call qualifies. The
                // old manager is destroyed before nextLoader takes its place.
                if (loader != null) {
                    loader.destroy(activity);
                    loader = null;
                }
                loader = nextLoader;
                nextLoader = null;
                cachedView = nextView;
                nextView = null;
                lastShowTime = System.currentTimeMillis();
            }

            if (cachedView != null) {
                // lastShowTime is stamped only on the first successful show or on a swap, so the
                // 30-second window counts from there.
                if(!shown){
                    lastShowTime = System.currentTimeMillis();
                }
                shown = true;
                container.removeAllViews();

                // A View can have only one parent, and addView throws if it is still attached
                // elsewhere. Clearing the old parent's children detaches the view from its earlier
                // container.
                ViewGroup parent = (ViewGroup) cachedView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }

                container.addView(cachedView);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * 销毁广告资源
     */
    public void release(Activity activity) {
        // Destroys both managers with the given activity and clears both views. Nulling instance
        // means the next getInstance returns a new cache rather than this object.
        if (loader != null) {
            loader.destroy(activity);
            loader = null;
        }
        if (nextLoader != null) {
            nextLoader.destroy(activity);
            nextLoader = null;
        }
        cachedView = null;
        nextView = null;
        instance = null;
    }
}
