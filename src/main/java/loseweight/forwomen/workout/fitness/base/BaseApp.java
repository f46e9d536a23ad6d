package loseweight.forwomen.workout.fitness.base;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.ndk.b;
import com.zj.lib.guidetips.ExercisesUtils;
import com.cylalor.thirtydaylib.util.c;
import com.cylalor.thirtydaylib.util.q;
import com.cylalor.thirtydaylib.util.x;

import java.util.Locale;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.activity.ExerciseResultActivity;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.utils.CrashHandler;
import loseweight.forwomen.workout.fitness.utils.reminder.ReminderManager;

/**
 * Configures the shared libraries, crash reporting and the reminder refresh once per process
 * start.
 */
public class BaseApp extends Application {

    /**
     * These are mutable process-wide flags. They start false on every launch and are not persisted
     * here.
     */
    public static boolean adsDisabled = false;
    public static boolean remindersEnabled = false;
    public static boolean isTestMode = false;
    public static boolean isPremium = false;
    public static boolean isDebugMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ExercisesUtils.a("UA-000000000-0");
        Locale appLocale = null;
        // The "langage_index" key, spelled this way, must match the one TtsTextProvider reads. -1
        // is used when nothing is stored.
        int languageIndex = x.d(this, "langage_index", -1);
        // Resolved before the library setup because that call takes q.b(this, appLocale).
        appLocale = q.a(this, languageIndex);
        Log.e("--language--", appLocale.getLanguage() + "---" + appLocale.getCountry());
        com.cylalor.thirtydaylib.a_2.a(this).a(this,
                q.b(this, appLocale),
                "UA-000000000-0",
                LWIndexActivity.class,
                ExerciseResultActivity.class,
                true,
                c.n,
                c.u,
                c.o,
                c.I,
                c.G,
                c.J,
                c.H,
                c.K,
                "",
                c.L,
                c.M,
                new com.cylalor.thirtydaylib.a.a_2() {

                    @Override
                    public String a() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }

                    @Override
                    public String b() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }

                    @Override
                    public String c() {
                        return "";
                    }

                    @Override
                    public String d() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }

                    @Override
                    public String e() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }

                    @Override
                    public String f() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }

                    @Override
                    public String g() {
                        return "ca-app-pub-0000000000000000/1111111111";
                    }

                    @Override
                    public String h() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }
                });
        com.cylalor.thirtydaylib.a_2.a(this).g = 0;

        // Reminders are refreshed, with true passed, whenever the library invokes a() on this
        // listener.
        com.cylalor.thirtydaylib.a_2.a(this).a(new com.cylalor.thirtydaylib.a_2.a_3() {
            @Override
            public void a() {
                ReminderManager.getInstance().refresh(BaseApp.this, true);
            }
        });

        // Installed before the crash-reporting thread starts, so an exception thrown inside that
        // thread's run() reaches CrashHandler. The catch blocks below only cover reading the
        // preference and starting the thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        try {
            // Crash reporting stays on unless the "enable_fabric" preference has been set to
            // false.
            boolean enableCrashlyticks = AppPrefs.getBoolean(this,
                    "enable_fabric", true);
            if (enableCrashlyticks) {
                // Runs on its own thread, so onCreate returns without waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        a.a.a.a.c.a(getApplicationContext(),
                                new com.crashlytics.android.a_2(),
                                new b());
                    }
                }).start();
            }
        } catch (Exception initException) {
            // Both Exception and Error are only printed, so a failure here never stops the rest of
            // onCreate.
            initException.printStackTrace();
        } catch (Error initError) {
            initError.printStackTrace();
        }

        com.zj.lib.recipes.a_2.a(LWIndexActivity.class, "UA-000000000-0",
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right,
                true, null, null, null);

        com.cylalor.exerciseanalytics_lib.a_2.a("UA-000000000-0");

        com.a.a.b.a().a(com.a.a.a_2.FULL);
    }


}
