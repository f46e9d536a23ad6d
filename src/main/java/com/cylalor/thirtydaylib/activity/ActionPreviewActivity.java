/*
 * Plays the frames of one action from the intent's list as a looping animation and shows its name
 * and description, with left/right buttons or a horizontal fling on the image stepping through the
 * list. initData reads the list and the start position, then updateContent rebuilds the frame
 * paths, restarts the timer and refreshes the text, the video row and the action bar title. A
 * java.util.Timer ticks on a background thread and only posts message 0 to frameHandler, which
 * draws the next cached bitmap on the main thread. onDestroy sets the destroyed flag, cancels the
 * timer and recycles the cached bitmaps; onSaveInstanceState keeps position across recreation.
 */
package com.cylalor.thirtydaylib.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.ToastUtils;
import com.cylalor.thirtydaylib.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ActionPreviewActivity extends BaseActivity {

    /**
     * Set in onDestroy so that ticks already queued in frameHandler after the timer is cancelled
     * neither touch the views nor decode bitmaps.
     */
    private boolean destroyed = false;
    /**
     * Index into actionList of the shown action; showNextAction and showPreviousAction clamp it
     * back into 0..size-1.
     */
    private int position;
    private boolean fromSavedState;

    private TextView titleView;
    private TextView contentView;
    private ImageView previewImage;
    private LinearLayout videoLayout;
    private ScrollView scrollView;
    private Timer timer;
    /**
     * Next frame to draw: startFrameTimer resets it to 0, and frameHandler wraps it to 0 once it
     * passes the last path.
     */
    private int imageIndex = 0;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<ActionInfo> actionList = new ArrayList<>();
    /**
     * Keyed by image path, so frames decoded on the first loop are reused on later loops; entries
     * build up across action switches and are released only in recycleBitmaps.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Milliseconds between frames. updateContent replaces it with the current action's speed field
     * before the timer is scheduled.
     */
    private int frameInterval = 1000;

    private ActionInfo currentAction;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restore the position saved before the activity was recreated
        if (savedInstanceState != null) {
            // When this flag is set, initData() keeps the restored position instead of reading the
            // intent's "pos" extra.
            fromSavedState = true;
            position = savedInstanceState.getInt("pos");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "动作语言页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_action_preview;
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_introduce_title);
        contentView = (TextView) findViewById(R.id.tv_introduce_content);
        previewImage = (ImageView) findViewById(R.id.iv_action_imgs);
        videoLayout = (LinearLayout) findViewById(R.id.ly_video);
        scrollView = (ScrollView) findViewById(R.id.scroll);
    }

    @Override
    public void initData() {
        // The extra is cast unchecked to ArrayList<ActionInfo>, and position must index into it,
        // because actionList.get(position) below is not range-checked.
        actionList = (ArrayList<ActionInfo>) getIntent().getSerializableExtra("action_list");

        if (!fromSavedState) {
            position = getIntent().getIntExtra("pos", 0);
        }

        // Built before GestureTouchListener is attached, since that listener forwards every touch
        // on the image to gestureDetector.
        initGestureDetector();

        currentAction = actionList.get(position);

        updateContent();

        videoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The video URL is resolved from currentAction at click time, so it follows
                // whichever action is shown after swipes or button presses.
                if (currentAction != null) {
                    EventTracker.logEvent(ActionPreviewActivity.this, "ActionPreviewActivity", "点击看视频", currentAction.name + "");
                    String videoPath = WorkoutUtils.getVideoUrl(ActionPreviewActivity.this, currentAction.id);

                    WorkoutUtils.watchVideo(ActionPreviewActivity.this, videoPath);
                }
            }
        });

        // Swiping on the image switches to the next or previous action
        previewImage.setOnTouchListener(new GestureTouchListener());

        findViewById(R.id.ly_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(ActionPreviewActivity.this, "ActionPreviewActivity", "点击上一个", "");
                showPreviousAction();
            }
        });
        findViewById(R.id.ly_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent(ActionPreviewActivity.this, "ActionPreviewActivity", "点击下一个", "");
                showNextAction();
            }
        });
    }

    /**
     * The order matters: the interval is set before startFrameTimer schedules with it, and
     * imagePaths is replaced before the timer's first tick, which fires at once, reads it.
     */
    private void updateContent() {
        if (currentAction != null) {
            // Use the frame interval of the current action
            applyFrameInterval(currentAction);

            imagePaths = WorkoutUtils.getImagePaths(this, WorkoutUtils.getImageFolder(currentAction.imagePath));

            startFrameTimer();

            WorkoutUtils.setText(titleView, currentAction.name);
            String description = WorkoutUtils.getActionIntroduce(this, currentAction.id);
            WorkoutUtils.setText(contentView, description);

            // When the id has no entry in the map, the video row's visibility, the action bar
            // title and the event log keep their values from the previous action.
            ActionInfo actionData = ThirtyDayManager.getInstance(getApplicationContext()).buildExerciseMap().get(currentAction.id);

            if (actionData != null) {
                // A null or empty video URL hides the video row.
                if (TextUtils.isEmpty(WorkoutUtils.getVideoUrl(this, actionData.id))) {
                    videoLayout.setVisibility(View.GONE);
                } else {
                    videoLayout.setVisibility(View.VISIBLE);
                }

                setListeners();

                EventTracker.logEvent(ActionPreviewActivity.this, "ActionPreviewActivity", currentAction.id + "", currentAction.name + "");
            }
        }
    }

    private void applyFrameInterval(ActionInfo action) {
        frameInterval = action.speed;
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            // velocityThreshold is compared with the fling velocity in pixels per second.
            // maxVerticalDistance is passed through WorkoutUtils.dpToPx before being compared with the
            // vertical distance.
            private float velocityThreshold = 50.0f;
            private float maxVerticalDistance = 100.0f;

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that move too far vertically are ignored
                if (Math.abs(e1.getY() - e2.getY()) > WorkoutUtils.dpToPx(ActionPreviewActivity.this, maxVerticalDistance)) {
                    return false;
                }

                // right to left swipe
                if (e1.getX() > e2.getX() && Math.abs(velocityX) > velocityThreshold) {
                    showNextAction();
                }
                // left to right swipe
                if (e1.getX() < e2.getX() && Math.abs(velocityX) > velocityThreshold) {
                    showPreviousAction();
                }
                return true;
            }
        });
    }

    /**
     * Increments first and clamps on overflow: with 5 actions at position 4, position becomes 5,
     * is reset to 4 and a toast is shown without reloading the content.
     */
    private void showNextAction() {
        position++;
        if (position > (actionList.size() - 1)) {
            position = actionList.size() - 1;
            ToastUtils.show(this, getString(R.string.td_no_more_action));
        } else {
            currentAction = actionList.get(position);

            updateContent();
        }
    }

    /**
     * Mirror of showNextAction: at position 0 it becomes -1, is reset to 0 and only the toast is
     * shown.
     */
    private void showPreviousAction() {
        position--;
        if (position < 0) {
            position = 0;
            ToastUtils.show(this, getString(R.string.td_no_more_action));
        } else {
            currentAction = actionList.get(position);

            updateContent();
        }
    }

    @Override
    public void setListeners() {
        // updateContent calls this after each switch, so the action bar title tracks
        // currentAction.
        if (currentAction != null) {
            String title = currentAction.name;

            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is raised before the timer stops so any tick already in the handler's queue is
        // ignored.
        destroyed = true;
        stopFrameTimer();

        Glide.get(this).clearMemory();
        // Runs after the flag is set, so frameHandler does not try to draw a bitmap recycled here.
        recycleBitmaps();
        super.onDestroy();
    }

    /**
     * A cancelled Timer can't be scheduled again, so a fresh Timer is made each time;
     * removeMessages(0) drops ticks the old timer already queued so they don't advance imageIndex
     * past the reset.
     */
    public void startFrameTimer() {
        if (timer == null) {
            timer = new Timer();
        } else {
            timer.cancel();
            timer = new Timer();
        }
        frameHandler.removeMessages(0);

        // Clears the previous action's last frame until the first new frame is drawn.
        previewImage.setImageResource(android.R.color.transparent);

        imageIndex = 0;

        // A zero delay draws the first frame at once, then one tick every frameInterval ms; for
        // example a speed of 500 with 4 frames shows each frame for 500 ms and repeats every 2
        // seconds.
        timer.schedule(new PreviewTimerTask(), 0, frameInterval);
        previewImage.setImageResource(android.R.color.transparent);
    }

    public void stopFrameTimer() {
        // Nulling the field makes the next startFrameTimer take its new-Timer branch.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves all view work to
     * frameHandler.
     */
    public class PreviewTimerTask extends TimerTask {
        @Override
        public void run() {
            frameHandler.sendEmptyMessage(0);
        }
    }

    // Use Handler to update UI
    private Handler frameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!destroyed) {
                // With 3 paths, index 3 wraps to 0. With no paths, index 0 also passes, and
                // loadBitmap catches the out-of-range get and returns null, so nothing is drawn.
                if (imageIndex > imagePaths.size() - 1) {
                    imageIndex = 0;
                }
                try {
                    final Bitmap bmp = loadBitmap(imageIndex);
                    if (bmp != null && !bmp.isRecycled()) {
                        previewImage.setImageBitmap(bmp);
                    }
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    EventTracker.logException(ActionPreviewActivity.this, "actionPreview页面", ex, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Advances even when loading failed, so a bad frame is skipped and the loop keeps
                // running.
                imageIndex += 1;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // Read back in onCreate, which sets fromSavedState so initData keeps this value over the
        // intent's "pos" extra.
        outstate.putInt("pos", position);
        super.onSaveInstanceState(outstate);
    }

    /**
     * Returning true for every event makes the image consume the whole touch stream, so the
     * detector gets the down, moves and up it needs to report a fling.
     */
    class GestureTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            gestureDetector.onTouchEvent(motionEvent);
            return true;
        }
    }

    /**
     * Synchronized with recycleBitmaps. A cache miss or a recycled entry is decoded again and
     * stored; any Exception or OutOfMemoryError, including an index out of range, returns null.
     */
    private synchronized Bitmap loadBitmap(int index) {
        Bitmap bitmap = null;
        try {
            String imagePath = imagePaths.get(index);

            bitmap = bitmapCache.get(imagePath);

            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = WorkoutUtils.loadBitmap(this, imagePath);
                bitmapCache.put(imagePath, bitmap);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Recycles every cached bitmap, then empties the map so a later loadBitmap would decode again
     * instead of returning a recycled bitmap.
     */
    private synchronized void recycleBitmaps() {
        try {
            for (String key : bitmapCache.keySet()) {
                Bitmap bitmap = bitmapCache.get(key);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
