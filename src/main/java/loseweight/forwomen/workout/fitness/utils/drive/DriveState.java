package loseweight.forwomen.workout.fitness.utils.drive;

import android.content.Context;

/**
 * A singleton created on first use, holding the signed-in flag only in memory. The flag is not
 * saved anywhere, so a new process starts with false until setSignedIn is called.
 */
public class DriveState {
    private static DriveState instance;
    private boolean isSignedIn;
    private Context context;

    public static DriveState getInstance(Context context) {
        if (instance == null) {
            instance = new DriveState();
            instance.context = context;
        }
        return instance;
    }

    public void setSignedIn(boolean isSignedIn) {
        this.isSignedIn = isSignedIn;
    }

    public boolean isSignedIn() {
        return isSignedIn;
    }
}
