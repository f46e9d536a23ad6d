/*
 * Shows a dialog with a download button and a select button, whose clicks are forwarded to
 * listeners that the host sets through setDownloadListener and setSelectListener. Each click runs
 * the matching listener if one is set and then closes the dialog, so a listener must do its work
 * or start its own screen inside onClick. The listeners are plain fields and are not saved, so a
 * recreated fragment has none until they are set again.
 */
package com.zj.lib.tts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class NoHearDialog extends DialogFragment {

    private Activity activity;
    private View downloadButton;
    private View selectButton;
    private View.OnClickListener downloadListener = null;
    private View.OnClickListener selectListener = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ttslib_dialog_nothear, null);
        bindViews(v);
        bindClicks();
        // The window background and the no-title feature are applied to the dialog that
        // DialogFragment created, before the content view is returned.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.ttslib_dialog_material_background_light);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    private void bindViews(View v) {
        downloadButton = v.findViewById(R.id.btn_download_tts);
        selectButton = v.findViewById(R.id.btn_select_tts);
    }

    public void setDownloadListener(View.OnClickListener listener) {
        this.downloadListener = listener;
    }

    public void setSelectListener(View.OnClickListener listener) {
        this.selectListener = listener;
    }

    private void bindClicks() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (downloadListener != null) {
                    downloadListener.onClick(v);
                }

                dismissSafely();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onClick(v);
                }
                dismissSafely();
            }
        });
    }

    /**
     * An exception from dismiss, such as one raised after the host has saved its state, is printed
     * instead of crashing the click handler.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
