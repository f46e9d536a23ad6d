/*
 * Plays a looping frame animation from app asset images into an ImageView. A single-thread
 * executor decodes the current frame in a PlayTask. The task posts the bitmap to a handler on the
 * creating thread, delayed by that frame's duration. The handler shows the bitmap and submits the
 * next task, so one decode-post-show chain runs at a time. setPaused restarts or halts that chain,
 * and stopAndClear ends it for good.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylalor.thirtydaylib.model.ActionList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActionPlayer {
    /**
     * With a single thread, queued decode tasks run one after another and never advance frameIndex
     * concurrently.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private ActionList actionList;
    private volatile Context context;
    private ImageView imageView;
    private volatile int frameIndex = 0;
    /**
     * Tasks submitted but not yet finished, kept so cancelTasks can flag and interrupt them; each
     * task removes itself when done.
     */
    private ConcurrentHashMap<PlayTask, Future<?>> pendingTasks = new ConcurrentHashMap<>();
    private final int width;
    private final int height;
    private Handler handler;

    private String tag = "";

    public ActionPlayer(Context context, ImageView imageView, int width, int height) {
        this.context = context;
        this.imageView = imageView;
        this.width = width;
        this.height = height;
        // Bound to the constructing thread's Looper, so bitmaps reach the view on that thread;
        // that thread must have a Looper.
        handler = new PlayHandler(Looper.myLooper());
        tag = "";
    }

    public ActionPlayer(Context context, ImageView imageView, ActionList actionList, int width, int height) {
        this.context = context;
        this.imageView = imageView;
        this.actionList = actionList;
        this.width = width;
        this.height = height;
        handler = new PlayHandler(Looper.myLooper());
        tag = "";
    }

    public void setActionList(ActionList actionList) {
        this.actionList = actionList;
    }

    /**
     * Decodes and shows frame 0 on the caller's thread, then leaves frameIndex at 1 so a later
     * setPaused(false) continues from the second frame. Failures are only printed, and the index
     * still advances.
     */
    public void showFirstFrame() {
        frameIndex = 0;
        try {
            showBitmap(loadBitmap(actionList.getItem(frameIndex).getImagePath()));
        } catch (Exception e) {
            e.printStackTrace();

        }
        frameIndex++;
    }

    /**
     * Dropping queued frame messages and cancelling tasks before rescheduling keeps a single chain
     * alive, so calling setPaused(false) twice restarts the animation rather than running two
     * chains.
     */
    public void setPaused(boolean paused) {
        Log.v("ActionPlayer", "setPaused=" + paused);
        if (handler != null) {
            handler.removeMessages(0);
        }
        cancelTasks();
        if (!paused) {
            scheduleNextFrame();
        }
    }

    /**
     * Order matters here. Pausing stops the chain, and nulling the handler stops a running task
     * from posting. shutdownNow interrupts the worker, and a null context makes any later
     * loadBitmap return null. The player cannot be restarted afterwards.
     */
    public void stopAndClear(boolean clearImageView) {
        Log.v("ActionPlayer", "stop");
        setPaused(true);
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }
        synchronized (ActionPlayer.this) {
            context = null;
        }
        Log.v("ActionPlayer", "mContext = null");
        showBitmap(null);
        // Removes every child of the view's parent, not only this ImageView.
        if (clearImageView && imageView != null && imageView.getParent() != null) {
            try {
                ((ViewGroup) imageView.getParent()).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imageView = null;
        cancelTasks();
    }

    public void stop() {
        stopAndClear(true);
    }


    /**
     * Returns null when stopAndClear has cleared the context, or when opening or decoding the
     * asset fails, including running out of memory.
     */
    private Bitmap loadBitmap(String file) {
        Bitmap bitmap = null;
        try {
            if (context != null) {
                try (InputStream in = context.getAssets().open(file)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    private void scheduleNextFrame() {
        // Does nothing once the executor is shut down or nulled, which is what ends the frame
        // chain after stopAndClear.
        if (executor != null && !executor.isShutdown()) {
            PlayTask playTask = new PlayTask();
            Future<?> future = executor.submit(playTask);
            pendingTasks.put(playTask, future);
        }
    }

    /**
     * Requires the view's drawable to be null or a BitmapDrawable because of the casts below. A
     * null or recycled new bitmap leaves the view empty.
     */
    private void showBitmap(final Bitmap bitmap) {
        if (imageView != null) {

            // Detach the currently shown bitmap so it can be recycled after the new one is set
            Bitmap oldBitmap = null;
            if (imageView.getDrawable() != null && ((BitmapDrawable) imageView.getDrawable()).getBitmap() != null && !((BitmapDrawable) imageView.getDrawable()).getBitmap().isRecycled()) {
                oldBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (oldBitmap != null) {
                    imageView.setImageBitmap(null);
                }
            }
            if (isBitmapValid(bitmap)) {
                imageView.setImageBitmap(bitmap);
            }
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }

        }
    }

    /**
     * Flags each task so it skips posting, then interrupts its future; a future cancelled before
     * it starts never runs.
     */
    private void cancelTasks() {
        if (pendingTasks != null) {
            for (Map.Entry<PlayTask, Future<?>> entry : pendingTasks.entrySet()) {
                entry.getKey().cancel();
                entry.getValue().cancel(true);
            }
            pendingTasks.clear();
        }
    }

    private class PlayTask implements Runnable {
        private AtomicBoolean running = new AtomicBoolean();

        public void cancel() {
            running.set(false);
        }

        @Override
        public void run() {
            running.set(true);
            if (running.get()) {
                // Wraps to the first frame; with three frames, index 3 becomes 0.
                if (frameIndex >= actionList.size()) {
                    frameIndex = 0;
                }

                // Load the current frame and post it to be shown after its duration
                if (actionList.hasMultiple()) {
                    if (handler != null) {
                        Bitmap bitmap = loadBitmap(actionList.getItem(frameIndex).getImagePath());
                        // A task cancelled while it decoded posts nothing, so the chain that
                        // setPaused started in its place stays the only one.
                        if (!running.get()) {
                            return;
                        }
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = bitmap;
                        // The delay is the duration of the frame being posted. With frames of 500
                        // and 300 ms, after showFirstFrame this task loads frame 1 and posts it
                        // 300 ms later.
                        handler.sendMessageDelayed(message, actionList.getItem(frameIndex).getDuration());
                        frameIndex++;
                    }
                }
                // A single-frame list posts nothing, so no further task is scheduled and the chain
                // stops here.
                pendingTasks.remove(this);


            }

        }
    }

    /**
     * Shows the decoded frame, then queues the decode of the next one, which keeps the loop going.
     */
    private class PlayHandler extends Handler {
        PlayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Bitmap bitmap = (Bitmap) msg.obj;
                showBitmap(bitmap);
                scheduleNextFrame();
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }
}
