/*
 * Resolves a sync conflict in two layers. The dialog shows the local and cloud counts and the
 * cloud copy's modification time, and reports the user's choice to a ConflictListener. listen
 * wires the dialog to a broadcast protocol: it registers a receiver for the activity's lifetime,
 * shows the dialog on a conflict command and broadcasts the reply on the same action. The cloud
 * import happens inside the dialog, before the listener hears of it.
 */
package loseweight.forwomen.workout.fitness.views;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import java.text.DateFormat;
import java.util.Date;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.utils.AppDataHelper;

/**
 * Asks which copy to keep when the Drive backup holds more workouts than this device. Choice 0
 * keeps the local data (the caller uploads it); choice 1 restores the cloud data here.
 */
public class SyncConflictDialog extends AlertDialog {
    /**
     * The listener is optional: without it, the cloud import still happens on the negative button,
     * but no one is told of the choice.
     */
    private ConflictListener listener;

    public SyncConflictDialog(final Context context, int numLocal, int numRemote, Date cloudModified, final String cloudJson) {
        super(context);
        setTitle(R.string.lwr_sync_conflict_title);
        // The cloud time is formatted with the device's default locale and time zone.
        setMessage(context.getString(R.string.lwr_sync_conflict_msg, numLocal, numRemote,
                DateFormat.getDateTimeInstance().format(cloudModified)));
        setButton(BUTTON_POSITIVE, context.getString(R.string.lwr_keep_local), (dialog, which) -> {
            if (listener != null) listener.onChoice(0);
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.lwr_keep_cloud), (dialog, which) -> {
            // The import runs before the listener is called, so by the time choice 1 is reported
            // the local data already holds the cloud copy.
            AppDataHelper.importDataJson(context, cloudJson);
            if (listener != null) listener.onChoice(1);
        });
        // A cancel reports only onCancel and imports nothing.
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onCancel();
        });
    }

    public void setConflictListener(ConflictListener listener) {
        this.listener = listener;
    }

    /**
     * While the activity lives, SyncService's command 7 (the cloud copy holds more) asks the user here; the
     * answer goes back to the service: 2 uploads this device's data, 8 ends the sync.
     */
    public static void listen(final FragmentActivity activity) {
        final String action = "loseweight.forwomen.workout.fitness.SYNC_ACTION";
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver also hears its own replies, 2 and 8, on this action; the command
                // check ignores them, and a missing command reads as -1. A finishing activity gets
                // no dialog, since showing a window on it can fail.
                if (intent.getIntExtra("command", -1) != 7 || activity.isFinishing()) return;
                SyncConflictDialog dialog = new SyncConflictDialog(activity, intent.getIntExtra("localNum", 0),
                        intent.getIntExtra("cloudNum", 0), new Date(intent.getLongExtra("cloudDate", 0)),
                        intent.getStringExtra("cloudData"));
                dialog.setConflictListener(new ConflictListener() {
                    @Override
                    public void onChoice(int choice) {
                        // setPackage keeps the reply inside this app's own package.
                        activity.sendBroadcast(new Intent(action).setPackage(activity.getPackageName()).putExtra("command", choice == 0 ? 2 : 8));
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is answered as choice 1, so the service gets 8 and the sync
                        // ends. Nothing is imported, though, because the negative button was not
                        // pressed.
                        onChoice(1);
                    }
                });
                dialog.show();
            }
        };
        // The lifecycle observer below is the only matching unregister. Each call to listen on the
        // same activity adds another receiver, and so another dialog for every conflict.
        activity.registerReceiver(receiver, new IntentFilter(action));
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                activity.unregisterReceiver(receiver);
            }
        });
    }

    public interface ConflictListener {
        void onChoice(int choice);

        void onCancel();
    }
}
