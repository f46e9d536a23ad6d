package com.zj.lib.tts.provider;

public interface SpeakCallback {
    /**
     * Called once an utterance has finished (or failed), with its text.
     */
    void onSpeakFinished(String text);
}
