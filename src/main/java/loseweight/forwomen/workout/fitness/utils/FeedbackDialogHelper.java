/*
 * Shows a feedback dialog with a text box and send and cancel buttons. Showing, sending and
 * cancelling are each logged through EventTracker.
 */
package loseweight.forwomen.workout.fitness.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylalor.thirtydaylib.util.EventTracker;
import com.cylalor.thirtydaylib.util.RateCounter;

import loseweight.forwomen.workout.fitness.R;
import loseweight.forwomen.workout.fitness.views.AlertDialogs;

public class FeedbackDialogHelper {
    /**
     * Any exception while building or showing the dialog is printed and swallowed, so the caller
     * gets neither a dialog nor an error.
     */
    public static void showFeedbackDialog(final Context context){
        try {

            EventTracker.logEvent(context, "AppRate", "Show", "");
            // The dialog is created first so the click handlers below can capture and dismiss it;
            // its content view is attached just before show.
            final AlertDialog alertDialog =
                    new AlertDialogs.AlertDialogBuilder(context)
                            .create();
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialog = inflater.inflate(R.layout.dialog_feedback, null);
            final EditText edit = (EditText) dialog.findViewById(R.id.edit_text);
            TextView sendTextView = (TextView) dialog.findViewById(R.id.rate_3_send);
            TextView cancleTextView = (TextView) dialog.findViewById(R.id.rate_3_cancle);
            sendTextView.setText(context.getString(R.string.send_review).toUpperCase());
            cancleTextView.setText(context.getString(R.string.cancel).toUpperCase());
            sendTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is sent as typed, even if it is empty.
                    com.cylalor.thirtydaylib.util.EmailUtils.sendFeedbackEmail(context, edit.getText().toString());
                    // Sets the shared rate counter to 10, which is past 4 and 9, the only counts
                    // at which RatePromptHelper shows the rate dialog.
                    new RateCounter(context).setCount(10);
                    alertDialog.dismiss();
                    EventTracker.logEvent(context, "反馈对话框", "FeedBack-send", "");
                }
            });
            cancleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    EventTracker.logEvent(context, "反馈对话框", "FeedBack-cancle", "");
                }
            });
            alertDialog.setView(dialog);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
