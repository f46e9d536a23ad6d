/*
 * Checks that CrashHandler reacts to an uncaught throwable based on where it came from. It looks
 * at the class of the top stack frame, the message, or the thread name, then sets flags and
 * counters in prefs and writes crash.log. Every throwable is still passed on to the handler that
 * was the default when CrashHandler was built.
 */
package loseweight.forwomen.workout.fitness.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cylalor.thirtydaylib.util.FileUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Receives whatever the previous default handler is given. It is an array so the lambda can
     * write to it.
     */
    private final Throwable[] handedOn = new Throwable[1];

    /**
     * Gives the throwable a single stack frame of the given class. The recording handler is
     * installed first so it is the default when CrashHandler is constructed. The assertSame then
     * shows the throwable was handed on to it.
     */
    private void crash(Throwable t, String frameClass) {
        t.setStackTrace(new StackTraceElement[]{new StackTraceElement(frameClass, "run", "X.java", 1)});
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        new CrashHandler(context).uncaughtException(Thread.currentThread(), t);
        assertSame(t, handedOn[0]);
    }

    @Test
    public void aCrashIsCountedSwitchesItsFeatureOffAndGoesToThePreviousHandler() {
        crash(new RuntimeException("boom"), "com.crashlytics.android.core.Worker");
        assertFalse(AppPrefs.getBoolean(context, "enable_fabric", true));
        // The test expects this counter at 1000 after the first counted crash and 1001 after the
        // second, so each handled crash adds one.
        assertEquals(1000, CrashHandler.getPrefs(context).getInt("anr_tracker", 0));

        // The frame class a.B matches nothing, so only the message text can switch off the job
        // feature here.
        crash(new IllegalStateException("at com.android.server.job.controllers.JobStatus.getUid()"), "a.B");
        assertFalse(AppPrefs.getBoolean(context, "enable_job", true));
        assertEquals(1001, CrashHandler.getPrefs(context).getInt("anr_tracker", 0));
    }

    @Test
    public void aCrashOnAnAdWorkerThreadMarksAnAdErrorIsLoggedAndReachesThePreviousHandler() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        // Installing CrashHandler as the default after the recording handler makes the worker
        // thread's uncaught exception pass through CrashHandler and then on to the recorder.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
        RuntimeException crash = new RuntimeException("no fill");
        // The frame is ordinary, so the thread name AdWorker-1 is what marks this crash as an ad
        // error.
        Thread worker = new Thread(() -> {
            throw crash;
        }, "AdWorker-1");
        worker.start();
        // Joining waits until the handler has run on the dying thread, so the prefs and the log
        // can be checked right after.
        worker.join();
        assertSame(crash, handedOn[0]);
        assertEquals(1, CrashHandler.getPrefs(context).getInt("ad_error_code", 0));
        assertTrue(FileUtils.readFile(FileUtils.getLogDirectory(context) + "/crash.log").contains("no fill"));
    }

    @Test
    public void aSecurityExceptionFromAnalyticsTurnsAnalyticsOff() {
        // A SecurityException whose top frame is in the analytics package must turn enable_ga off.
        crash(new SecurityException("denied"), "com.google.android.gms.analytics.internal.Service");
        assertFalse(PrefUtils.getBoolean(context, "enable_ga", true));
    }
}
