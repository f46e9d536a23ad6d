/*
 * Covers the exercise list from the home screen menu through the list to the preview and its
 * navigation, then a gap in the catalogue and the up button. Entries are mutated in the shared
 * ExercisesUtils singleton, so names, texts and video links can be predicted from an id. The list
 * fills asynchronously, so the tests poll the main looper until the expected row count arrives.
 */
package com.cylalor.thirtydaylib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.zj.lib.guidetips.ExerciseVo;
import com.zj.lib.guidetips.ExercisesUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import loseweight.forwomen.workout.fitness.LWIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExerciseListActivityTest {

    @Test
    public void homeListsThePlanExercisesAndPreviewsThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Every catalogue entry is rewritten so that expected texts and URLs can be built from an
        // action id alone; the changes remain in the singleton after this test.
        for (ExerciseVo vo : ExercisesUtils.getInstance(app).exercises.values()) {
            vo.name = "Move " + vo.id;
            vo.introduce = "How to do " + vo.id;
            vo.videoUrl = "https://video.example/" + vo.id;
        }
        LWIndexActivity home = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        // The list activity is built from the intent the home screen fired, so the real menu
        // navigation is exercised.
        shadowOf(home).clickMenuItem(R.id.lw_menu_exercises);
        ExerciseListActivity list = Robolectric.buildActivity(ExerciseListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("All exercises", list.getSupportActionBar().getTitle());
        ListView listView = list.findViewById(R.id.listview);
        // The expected row count is the number of distinct action ids in the beginner plan file.
        Set<Integer> planIds = ThirtyDayManager.getInstance(app).parseActionIds("td_body/beginner1.json").keySet();
        // Polls up to 200 times at 10 ms, about 2 s in all, idling the looper so posted results
        // are delivered; the assertion after the loop fails if the count never matches.
        for (int i = 0; i < 200 && listView.getAdapter().getCount() < planIds.size(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(planIds.size(), listView.getAdapter().getCount());
        // Position 1 rather than 0, so the preview's starting index is checked against something
        // other than a default.
        ActionInfo second = (ActionInfo) listView.getAdapter().getItem(1);
        assertTrue(planIds.contains(second.id));
        assertEquals("Move " + second.id, second.name);

        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("pos", -1));
        ActionPreviewActivity preview = Robolectric.buildActivity(ActionPreviewActivity.class, intent).setup().get();
        // The same list the preview received, so the expected item is read by index.
        ArrayList<ActionInfo> actions = (ArrayList<ActionInfo>) intent.getSerializableExtra("action_list");
        assertShows(preview, actions.get(1));
        // A short real wait and an idle let the first frame load before the image check.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ImageView) preview.findViewById(R.id.iv_action_imgs)).getDrawable() instanceof BitmapDrawable);

        // The right tap moves forward one, to item 2.
        preview.findViewById(R.id.ly_right).performClick();
        assertShows(preview, actions.get(2));
        // A drag from x 400 to x 50, right to left, advances to item 3. The reverse swipe after it
        // is checked only through the two left taps, which then land on item 0 (3, 2, 1, 0).
        swipe(preview.findViewById(R.id.iv_action_imgs), 400, 50);
        assertShows(preview, actions.get(3));
        swipe(preview.findViewById(R.id.iv_action_imgs), 50, 400);
        preview.findViewById(R.id.ly_left).performClick();
        preview.findViewById(R.id.ly_left).performClick();
        assertShows(preview, actions.get(0));
        // On the first item, a further left tap stays put and shows the toast.
        preview.findViewById(R.id.ly_left).performClick();
        assertEquals("No more exercises", ShadowToast.getTextOfLatestToast());
        assertShows(preview, actions.get(0));

        preview.findViewById(R.id.ly_video).performClick();
        // The video button starts an activity whose data is the shown entry's video URL.
        assertEquals("https://video.example/" + actions.get(0).id,
                shadowOf(preview).getNextStartedActivity().getDataString());
    }

    @Test
    public void theAllExercisesListLoadsWhenThePlanNamesAnIdTheCatalogueLacks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Set<Integer> planIds = ThirtyDayManager.getInstance(app).parseActionIds("td_body/beginner1.json").keySet();
        Map<Integer, ExerciseVo> catalogue = ExercisesUtils.getInstance(app).exercises;
        // Any one plan id will do; with it removed from the catalogue, the list must skip that id
        // instead of failing to load.
        int missing = planIds.iterator().next();
        ExerciseVo removed = catalogue.remove(missing);
        try {
            ListView listView = Robolectric.buildActivity(AllExerciseActivity.class).setup().get()
                    .findViewById(R.id.listview);
            for (int i = 0; i < 200 && listView.getAdapter().getCount() < planIds.size() - 1; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The list must show exactly one row fewer than the plan names.
            assertEquals(planIds.size() - 1, listView.getAdapter().getCount());
        } finally {
            // The entry is restored in finally because the catalogue is shared by all the tests.
            catalogue.put(missing, removed);
        }
    }

    @Test
    public void upClosesTheListWhenNoHomeScreenIsSet() {
        // With no main activity class set on the manager, up must simply finish the list.
        ThirtyDayManager.getInstance(RuntimeEnvironment.getApplication()).mainActivityClass = null;
        ExerciseListActivity list = Robolectric.buildActivity(ExerciseListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    /**
     * Relies on the names, introductions and links set at the start of the first test.
     */
    private static void assertShows(ActionPreviewActivity preview, ActionInfo action) {
        assertEquals("Move " + action.id, ((TextView) preview.findViewById(R.id.tv_introduce_title)).getText().toString());
        assertEquals("How to do " + action.id,
                ((TextView) preview.findViewById(R.id.tv_introduce_content)).getText().toString());
        assertEquals("Move " + action.id, preview.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ly_video).getVisibility());
    }

    /**
     * Sends down, move and up at y 100, 10 ms apart, through dispatchTouchEvent, so the view's own
     * touch handling sees a drag from fromX to toX.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
