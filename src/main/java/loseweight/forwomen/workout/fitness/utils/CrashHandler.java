/*
 * Handles uncaught exceptions. It first counts the crash in the "Global" preferences file and
 * reports it with a per-install random id. It then checks the exception class, message, thread
 * name and stack frames, and uses them to record an ad error through AdConfig, disable
 * EventTracker, or turn off feature flags in the "thirtyDayFit" file. Finally it passes the crash
 * on to whichever handler was the default when this object was built.
 */
package loseweight.forwomen.workout.fitness.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylalor.thirtydaylib.util.AdConfig;
import com.cylalor.thirtydaylib.util.ErrorReporter;
import com.cylalor.thirtydaylib.util.EventTracker;

import java.util.Random;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;// 系统默认的UncaughtException处理类
    /**
     * A separate file from AppPrefs's "thirtyDayFit", so AppPrefs.clearAll leaves the crash count
     * and id untouched.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("Global", Context.MODE_PRIVATE);
    }
    public static String getAnrUuid(Context context) {
        return getPrefs(context).getString("anr_uuid", "");
    }
    /**
     * commit() writes to disk before returning, unlike apply(), so the value survives even if the
     * process dies right after.
     */
    public static void setAnrUuid(Context context, String anr) {
        getPrefs(context).edit().putString("anr_uuid", anr).commit();
    }

    public CrashHandler(Context context){
        this.context=context;
        defaultHandler=Thread.getDefaultUncaughtExceptionHandler();
        // The random id is created only when none is stored, so it stays the same across crashes
        // and restarts until the app data is cleared.
        if (getAnrUuid(context).equals(""))
            setAnrUuid(context, "" + new Random().nextLong());

    }
    public int getAnrTracker(Context context)  {
        return getPrefs(context).getInt("anr_tracker", 0);
    }
    public void setAnrTracker(Context context, int value)  {
        getPrefs(context).edit().putInt("anr_tracker", value).commit();
    }
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The stored count starts at 1000 on the first crash and then rises by one each time:
        // stored 0 becomes 1000, then 1000 becomes 1001. The report always shows the old value
        // plus one, so the first report says 1 and the second says 1001.
        int errorCount=getAnrTracker(context);
        if(errorCount>=1000)
            setAnrTracker(context, errorCount+1);
        else
            setAnrTracker(context, 1000);

        // The report is sent before any of the flag checks below, so every crash is reported
        // whatever the checks later decide.
        ErrorReporter.reportError(context, throwable, true,"ErrorCount: "+(errorCount+1)+"\n\n"+getAnrUuid(context));

        StackTraceElement[] stackTrace = throwable
                .getStackTrace();
        String exceptionClass = "";
        if (throwable.getClass() != null)
            exceptionClass += throwable.getClass().getName();
        // For these two exception types, every stack frame is scanned, and AdConfig.saveAdError
        // may run several times for one crash, once per matching frame.
        if ((exceptionClass.equals("java.lang.NullPointerException")) || (exceptionClass.equals("java.lang.IllegalArgumentException")))
        {
            int length = stackTrace.length;
            for (int index = 0; ; index++)
            {
                if (index >= length)
                    break;
                StackTraceElement element = stackTrace[index];
                String elementClass = "" + element.getClassName();
                if ((elementClass.contains("zo")) && (element.getMethodName().equals("a")) && (element.getLineNumber() == 172))
                    AdConfig.saveAdError(context);
                if (elementClass.contains("android.webkit.WebViewClassic"))
                    AdConfig.saveAdError(context);
                if (elementClass.contains("com.google.android.gms.ads"))
                    AdConfig.saveAdError(context);
                if (elementClass.contains("com.android.webview.chromium"))
                    AdConfig.saveAdError(context);
            }
        }
        else
        {
            String message;
            boolean readGservices;
            // A SecurityException whose message mentions READ_GSERVICES also marks an ad error;
            // any other SecurityException from analytics frames turns analytics off.
            if (exceptionClass.equals("java.lang.SecurityException") && ("" + throwable.getMessage()).contains("READ_GSERVICES"))
            {
                message = "" + throwable.getMessage();
                readGservices = message.contains("READ_GSERVICES");
                if (readGservices)
                    AdConfig.saveAdError(context);
            }
            else if (exceptionClass.equals("java.lang.SecurityException"))
            {
                // Covers SecurityExceptions whose message does not mention READ_GSERVICES;
                // EventTracker.disable runs once for each analytics frame found.
                int length = stackTrace.length;
                for (int index = 0; ; index++)
                {
                    if (index >= length)
                        break;
                    String elementClass = "" + stackTrace[index].getClassName();
                    if (elementClass.contains("com.google.android.gms.analytics"))
                        EventTracker.disable(context);
                }
            }
        }
        // This check and the checks below apply to every exception type, so a crash can mark an ad
        // error here even after the branches above.
        String errorMessage = "" + throwable.getMessage();
        if (errorMessage.contains("Cannot load WebView"))
            AdConfig.saveAdError(this.context);
        // Any crash on a thread whose name contains AdWorker is recorded as an ad error, whatever
        // the exception is.
        if ((thread.getName() != null) && (thread.getName().contains("AdWorker")))
            AdConfig.saveAdError(this.context);
        int stackLength = stackTrace.length;
        for (int position = 0; ; position++){
            if (position >= stackLength)
                break;
            // 崩溃来自 crashlytics/fabric 或 mobvista 时关闭对应功能
            // These flags go to AppPrefs' file with commit(), for the same reason as setAnrUuid.
            if (("" + stackTrace[position].getClassName()).contains("com.crashlytics.android") || ("" + stackTrace[position].getClassName()).contains("io.fabric.sdk.android"))
                context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE).edit().putBoolean("enable_fabric", false).commit();
            // Each flag is set to false for good; nothing in this handler sets it back to true.
            if ((""+ stackTrace[position].getClassName()).contains("mobvista")) {
                context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE).edit().putBoolean("enable_mobvista", false).commit();
            }
        }
        // Matches on the message text, not on the class, so any exception type whose message
        // contains this method name clears enable_job.
        if (("" + throwable.getMessage()).contains("com.android.server.job.controllers.JobStatus.getUid()"))
            this.context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE).edit().putBoolean("enable_job", false).commit();

        // Delegation comes last, so all the flags above are already on disk before the previous
        // handler runs.
        defaultHandler.uncaughtException(thread, throwable);
    }
}
