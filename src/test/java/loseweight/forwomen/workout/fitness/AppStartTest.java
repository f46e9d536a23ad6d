/*
 * Robolectric tests of start-up and the first screens. They check that creating the application
 * configures the workout and recipes libraries, installs the crash handler and schedules a stored
 * reminder when the library reports ready. They check that the splash opens home after its wait
 * unless Back leaves during it. They also check that home lists 31 plan items, opens a day with
 * its actions and opens each menu screen.
 */
package loseweight.forwomen.workout.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.ExerciseListActivity;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.zj.lib.recipes.RecipesConfig;
import com.zj.lib.recipes.RecipesMainActivity;

import java.time.Duration;
import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.activity.AloneAdActivity;
import loseweight.forwomen.workout.fitness.activity.ExerciseResultActivity;
import loseweight.forwomen.workout.fitness.activity.LWActionIntroActivity;
import loseweight.forwomen.workout.fitness.activity.LWCalendarActivity;
import loseweight.forwomen.workout.fitness.activity.SettingActivity;
import loseweight.forwomen.workout.fitness.activity.StartActivity;
import loseweight.forwomen.workout.fitness.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startUpConfiguresTheLibrariesAndHooks() {
        Context app = RuntimeEnvironment.getApplication();
        // These values are set while the application is created, before the test body runs.
        ThirtyDayManager manager = ThirtyDayManager.getInstance(app);
        assertEquals(LWIndexActivity.class, manager.mainActivityClass);
        assertEquals(ExerciseResultActivity.class, manager.doActionClass);
        assertEquals(LWIndexActivity.class, RecipesConfig.nextActivityClass);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // One reminder at 7:00, selected and repeating on all seven days; onReady must then
        // schedule at least one alarm.
        PrefUtils.putString(app, "reminders", "[{\"hour\":7,\"minute\":0,\"isSelected\":true,"
                + "\"repeat\":[true,true,true,true,true,true,true]}]");
        manager.readyListener.onReady();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void splashOpensHomeAfterItsStopTimeAndFinishes() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // 4 s covers the splash wait, after which it must be finishing and have started home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertTrue(splash.isFinishing());
        boolean homeStarted = false;
        // Drains the whole queue and ORs the matches, since home may not be the first intent
        // started.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            homeStarted |= next.getComponent() != null
                    && next.getComponent().getClassName().equals(LWIndexActivity.class.getName());
        }
        assertTrue(homeStarted);

        // Back during the wait leaves the app: home does not open afterwards.
        ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class, launcher).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // The wait elapses only after the splash has been destroyed, and the loop below checks
        // that none of its queued intents is home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (Intent next; (next = shadowOf(left.get()).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent() != null
                    && next.getComponent().getClassName().equals(LWIndexActivity.class.getName()));
        }
    }

    @Test
    public void homeListsThePlanAndOpensADayAndTheOtherScreens() {
        // visible() attaches the window, so the RecyclerView lays out and a holder exists for
        // position 2.
        LWIndexActivity home = Robolectric.buildActivity(LWIndexActivity.class).setup().visible().get();
        RecyclerView list = home.findViewById(R.id.lw_level_list);
        assertEquals(31, list.getAdapter().getItemCount());

        // Clicking position 2 must open the intro for day "3" with four actions and store 2 as the
        // chosen day.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ly_root).performClick();
        ShadowActivity shadow = shadowOf(home);
        Intent intro = shadow.getNextStartedActivity();
        assertEquals(LWActionIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("3", intro.getStringExtra(LWActionIntroActivity.EXTRA_NAME));
        ArrayList<ActionItem> actions = (ArrayList<ActionItem>) intro.getSerializableExtra(LWActionIntroActivity.EXTRA_LIST);
        assertEquals(4, actions.size());
        assertEquals(2, PrefUtils.getInt(home, "tag_day_pos", -1));

        // items and screens are parallel arrays: each menu item at index i must start the screen
        // at the same index.
        int[] items = {R.id.lw_menu_setting, R.id.lw_menu_report, R.id.lw_menu_recipes, R.id.lw_menu_exercises,
                R.id.lw_menu_more_apps};
        Class<?>[] screens = {SettingActivity.class, LWCalendarActivity.class, RecipesMainActivity.class,
                ExerciseListActivity.class, AloneAdActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadow.clickMenuItem(items[i]));
            Intent next = shadow.getNextStartedActivity();
            assertNotNull(next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
