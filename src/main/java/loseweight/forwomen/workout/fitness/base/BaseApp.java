/*
 * Application-wide startup that configures the workout, recipe, analytics, crash and logging
 * libraries once, when the process starts. onCreate reads the saved language index, resolves a
 * Locale from it, and initializes the ThirtyDayManager returned by getInstance with that locale's
 * code, the target activity classes, ad keys and an inline set of banner ids. It then resets the
 * manager's level, registers a listener that refreshes reminders, installs a default crash handler
 * and, when the stored flag allows, starts Crashlytics on a background thread. The public static
 * flags are process-wide switches; none of them is changed here.
 */
package loseweight.forwomen.workout.fitness.base;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.cylalor.exerciseanalytics_lib.ExerciseAnalytics;
import com.zj.lib.guidetips.ExercisesUtils;
import com.zj.lib.recipes.RecipesConfig;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.util.AdConfig;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import loseweight.forwomen.workout.fitness.LWIndexActivity;
import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.activity.ExerciseResultActivity;
import loseweight.forwomen.workout.fitness.utils.AppPrefs;
import loseweight.forwomen.workout.fitness.utils.CrashHandler;
import loseweight.forwomen.workout.fitness.utils.reminder.ReminderManager;

public class BaseApp extends Application {

    /**
     * Static, so each flag is shared by the whole process and starts as false again after a
     * restart.
     */
    public static boolean adsDisabled = false;
    public static boolean remindersEnabled = false;
    public static boolean isTestMode = false;
    public static boolean isPremium = false;
    public static boolean isDebugMode = false;
    public static boolean ratePromptEnabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ExercisesUtils.setTrackingId("UA-000000000-0");
        Locale appLocale = null;
        // -1 is passed to getLocale when no index has been saved.
        int languageIndex = PrefUtils.getInt(this, "langage_index", -1);
        // Resolved before the library setup because that call takes the locale's code.
        appLocale = LayoutDirectionUtils.getLocale(this, languageIndex);
        Log.e("--language--", appLocale.getLanguage() + "---" + appLocale.getCountry());
        // Arguments are positional, so their order must match the init signature; the anonymous
        // config at the end supplies the banner ids.
        ThirtyDayManager.getInstance(this).init(this,
                LayoutDirectionUtils.getLocaleCode(this, appLocale),
                "UA-000000000-0",
                LWIndexActivity.class,
                ExerciseResultActivity.class,
                true,
                AdConfig.appKeyPrimary,
                AdConfig.secondaryMopubId,
                AdConfig.appKeySecondary,
                AdConfig.placeholderIdI,
                AdConfig.placeholderIdG,
                AdConfig.placeholderIdJ,
                AdConfig.placeholderIdH,
                AdConfig.placeholderIdK,
                "",
                AdConfig.placeholderIdL,
                AdConfig.placeholderIdM,
                new com.cylalor.thirtydaylib.ad.AdConfig() {

                    @Override
                    public String getBannerAdmobNativeH() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }

                    @Override
                    public String getBannerFanNativeH() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }

                    @Override
                    public String getBannerMobvista() {
                        return "";
                    }

                    @Override
                    public String getBannerAdmobNativeR() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }

                    @Override
                    public String getBannerAdmobH() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }

                    @Override
                    public String getBannerAdmobR() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }

                    @Override
                    public String getBannerFanH() {
                        return "ca-app-pub-0000000000000000/1111111111";
                    }

                    @Override
                    public String getBannerAlt() {
                        return "ca-app-pub-0000000000000000/0000000000";
                    }
                });
        // Assigned after init, so this 0 replaces any level value that init may have set.
        ThirtyDayManager.getInstance(this).currentLevel = 0;

        // Reminders are refreshed, with true passed, whenever the library invokes onReady() on this
        // listener.
        ThirtyDayManager.getInstance(this).setReadyListener(new ThirtyDayManager.ReadyListener() {
            @Override
            public void onReady() {
                ReminderManager.getInstance().refresh(BaseApp.this, true);
            }
        });

        // Set before the optional Crashlytics setup below, which starts on its own thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        try {
            // Defaults to true, so Crashlytics starts unless the stored flag is false.
            boolean enableCrashlyticks = AppPrefs.getBoolean(this,
                    "enable_fabric", true);
            if (enableCrashlyticks) {
                // Fabric.with runs off the main thread, so onCreate does not wait for it, and
                // exceptions thrown there are not caught by the surrounding try.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Fabric.with(getApplicationContext(),
                                new Crashlytics(),
                                new CrashlyticsNdk());
                    }
                }).start();
            }
        } catch (Exception initException) {
            initException.printStackTrace();
        } catch (Error initError) {
            initError.printStackTrace();
        }

        // Uses LWIndexActivity as the manager's init does, and runs after crash handling is in
        // place.
        RecipesConfig.configure(LWIndexActivity.class, "UA-000000000-0",
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right,
                true, null, null, null);

        ExerciseAnalytics.setTrackingId("UA-000000000-0");

        // No build check guards this call, so FULL applies in every build.
        Logger.init().logLevel(LogLevel.FULL);
    }


}
