package loseweight.forwomen.workout.fitness.utils.drive;

import android.content.Context;
import android.util.Log;

/**
 * A singleton created on first use, which keeps the context from that first getInstance call and
 * ignores later ones. log writes each message to logcat at error level under a fixed tag.
 */
public class DriveLogger {
    private static DriveLogger instance;
    private Context context;

    public static DriveLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DriveLogger();
            instance.context = context;
        }
        return instance;
    }

    public void log(String content) {
        Log.e("-GoogleDriveTest-", content);
    }
}
