/*
 * Gives pause-capable fragments a shared Timer slot, a circular progress view and a main-thread
 * handler whose message 0 redraws that view. onDestroy cancels and clears whatever Timer is
 * stored, and onAttach keeps the host activity in a field.
 */
package com.cylalor.thirtydaylib.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cylalor.thirtydaylib.views.CircleProgressView;

import java.util.Timer;

public abstract class TimerPauseFragment extends BasePauseFragment {

    protected boolean isRunning = false;

    protected boolean isPaused = false;

    protected CircleProgressView animationView;

    protected Timer timer;

    private final int startValue = 0;
    protected Activity activity;

    /**
     * Skips the redraw when no view is set or while isPaused holds, so message 0 is harmless at
     * those times.
     */
    public void invalidateProgressView() {
        if (animationView == null) {
            return;
        }
        if (isPaused) {
            return;
        }
        animationView.invalidate();
    }

    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message codes other than 0 are ignored.
            switch (message.what) {
                case 0:
                    invalidateProgressView();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
