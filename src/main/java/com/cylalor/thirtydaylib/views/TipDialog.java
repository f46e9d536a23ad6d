/*
 * Shows a multi-choice dialog of the three sound settings, each preset from its current stored
 * state. Every tap writes its setting at once: sound through TtsManager2's global mute, voice
 * through its speaker mute, and coach tips through the "enable_coach_tip" preference. Each tap
 * then calls onChanged so the screen can react. onDismiss runs however the dialog closes, and the
 * listener may be null.
 */
package com.cylalor.thirtydaylib.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.zj.lib.tts.TtsManager2;

/**
 * Sound options of a workout: sound, voice guide and coach tips, each switched on tapping.
 */
public class TipDialog {
    public interface TipDialogListener {
        void onChanged();

        void onDismiss();
    }

    private final Context context;
    private TipDialogListener listener;

    public TipDialog(Context context) {
        this.context = context;
    }

    public void setListener(TipDialogListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // The order of names and checked must match the which indexes tested in onClick: 0 is
        // sound, 1 is voice and 2 is coach tips.
        String[] names = {context.getString(R.string.td_sound), context.getString(R.string.td_voice_guide),
                context.getString(R.string.td_coach_tip)};
        boolean[] checked = {PrefUtils.isSoundOn(context), !TtsManager2.getInstance().isSpeakerMuted(context),
                PrefUtils.getBoolean(context, "enable_coach_tip", true)};
        // OK has no handler of its own because changes are saved as they are tapped, and the
        // dismiss listener covers every way the dialog closes.
        new AlertDialog.Builder(context).setTitle(R.string.td_sound_option)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (which == 0) {
                            // Checked means sound on, so the mute flag passed is the inverse.
                            TtsManager2.setAllSoundMute(context, !isChecked);
                        } else if (which == 1) {
                            // setSpeakerMute flips the voice on or off.
                            TtsManager2.getInstance().setSpeakerMute(context, true);
                        } else {
                            PrefUtils.putBoolean(context, "enable_coach_tip", isChecked);
                        }
                        if (listener != null) {
                            listener.onChanged();
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                }).show();
    }
}
