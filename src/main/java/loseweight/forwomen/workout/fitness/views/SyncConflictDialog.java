package loseweight.forwomen.workout.fitness.views;

import android.content.Context;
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
    private ConflictListener listener;

    public SyncConflictDialog(final Context context, int numLocal, int numRemote, Date cloudModified, final String cloudJson) {
        super(context);
        setTitle(R.string.lwr_sync_conflict_title);
        setMessage(context.getString(R.string.lwr_sync_conflict_msg, numLocal, numRemote,
                DateFormat.getDateTimeInstance().format(cloudModified)));
        setButton(BUTTON_POSITIVE, context.getString(R.string.lwr_keep_local), (dialog, which) -> {
            if (listener != null) listener.onChoice(0);
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.lwr_keep_cloud), (dialog, which) -> {
            AppDataHelper.importDataJson(context, cloudJson);
            if (listener != null) listener.onChoice(1);
        });
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onCancel();
        });
    }

    public void setConflictListener(ConflictListener listener) {
        this.listener = listener;
    }

    public interface ConflictListener {
        void onChoice(int choice);

        void onCancel();
    }
}
