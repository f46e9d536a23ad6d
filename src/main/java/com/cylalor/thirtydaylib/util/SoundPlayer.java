/*
 * Lazily created singleton. The constructor reads the stored tone set, and the field initializer
 * builds one ToneGenerator on the music stream at volume 80. play looks up TONES by set and by
 * signal.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short workout signals played as tones. changeSound switches between two tone sets.
 */
public class SoundPlayer {
    public static final int SOUND_TICK = 0;
    public static final int SOUND_START = 1;
    public static final int SOUND_END = 2;
    public static final int SOUND_BEEP = 3;
    public static final int SOUND_COUNTDOWN = 4;
    /**
     * Rows are the two tone sets and columns follow the SOUND_ constants 0 to 4, so each row must
     * keep five entries in that order.
     */
    private static final int[][] TONES = {
            {ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_PROP_PROMPT,
                    ToneGenerator.TONE_PROP_BEEP2, ToneGenerator.TONE_CDMA_PIP},
            {ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_9,
                    ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_7}};
    private static SoundPlayer instance;
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
    private int toneSet;

    private SoundPlayer(Context context) {
        // Only the first getInstance call reads preferences; contexts passed in later calls are
        // ignored.
        toneSet = PrefUtils.getInt(context, "sound_type", 0);
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    public static void preload(Context context) {
        getInstance(context);
    }

    public void play(int sound) {
        // A tick lasts 100 ms and every other signal 300 ms; for example, SOUND_END in set 1 plays
        // TONE_DTMF_9.
        toneGenerator.startTone(TONES[toneSet][sound], sound == SOUND_TICK ? 100 : 300);
    }

    public void changeSound(Context context) {
        // 0 becomes 1 and 1 becomes 0; the new set is saved and previewed with a tick.
        toneSet = 1 - toneSet;
        PrefUtils.putInt(context, "sound_type", toneSet);
        play(SOUND_TICK);
    }
}
