/*
 * Queues the texts from each start command and writes them once the TextToSpeech engine has
 * initialized. onStartCommand fills the queue and creates the engine on the first start. onInit
 * sets the language and a completion listener, then drains the queue. Each write the engine
 * accepts raises pending, and each onDone or onError lowers it. When nothing is pending and the
 * queue is empty, done runs the configuration check and stops the service.
 */
package com.zj.lib.tts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the voice texts as .stts files (where TtsFiles looks for them) with the chosen engine and
 * voice language. Started with no text it writes every TtsManager voice and then re-checks
 * whether the generated sounds can be used; started through synthesize() it writes that one text.
 */
public class SynthesizeAllTtsSoundsService extends Service implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    /**
     * False until onInit succeeds; texts that arrive before then wait in the queue.
     */
    private boolean ready;
    private final List<TtsItem> queue = new ArrayList<>();
    /**
     * The number of accepted file writes whose completion callback has not yet arrived.
     */
    private int pending;

    /**
     * The text is written under the name a mode 1 TtsItem plays from.
     */
    public static void synthesize(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            context.startService(new Intent(context, SynthesizeAllTtsSoundsService.class).putExtra("text", text));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated like a start with no text, which queues every voice.
        String text = intent == null ? null : intent.getStringExtra("text");
        if (text == null) {
            queue.addAll(TtsManager.getInstance().getVoices());
        } else {
            queue.add(new TtsItem(text, 1));
        }
        if (tts == null) {
            // The engine is built once per service lifetime; later starts reuse it and only add to
            // the queue.
            tts = new TextToSpeech(getApplicationContext(), this, TtsEngine.getEngineName(this));
        } else if (ready) {
            synthesizeQueue();
        }
        return START_NOT_STICKY;
    }

    @Override
    public synchronized void onInit(int status) {
        // tts may already be null if the service was destroyed before initialization finished.
        if (status != TextToSpeech.SUCCESS || tts == null) {
            stopSelf();
            return;
        }
        tts.setLanguage(LocaleUtils.parseLocale(this, TtsEngine.getVoiceLanguage(this)));
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                finishOne();
            }

            @Override
            public void onError(String utteranceId) {
                // The utterance id is the target file path, so the file of a failed write is
                // removed.
                new File(utteranceId).delete();
                finishOne();
            }
        });
        ready = true;
        synthesizeQueue();
    }

    private void synthesizeQueue() {
        for (TtsItem item : queue) {
            File file = new File(TtsFiles.getSoundFilePath(this, item));
            // Existing files are kept, so sounds already generated are not rebuilt. The absolute
            // path doubles as the utterance id that onError reads back.
            if (!file.exists() && tts.synthesizeToFile(item.getText(), null, file, file.getAbsolutePath()) == TextToSpeech.SUCCESS) {
                // Only writes the engine accepted are counted, since only those report back.
                pending++;
            }
        }
        queue.clear();
        // With nothing to write, for example when every file already existed, the service finishes
        // at once.
        if (pending == 0) {
            done();
        }
    }

    /**
     * Runs from the engine's callbacks, so it takes the same lock as onStartCommand and onInit
     * before touching pending and the queue.
     */
    private synchronized void finishOne() {
        // Stops only when the last pending write is done and no new text was queued in the
        // meantime.
        if (--pending == 0 && queue.isEmpty()) {
            done();
        }
    }

    private void done() {
        TtsEngine.getInstance(this).isTtsConfigured();
        stopSelf();
    }

    @Override
    public synchronized void onDestroy() {
        if (tts != null) {
            // shutdown releases the engine, and clearing the field lets a late onInit see it and
            // stop.
            tts.shutdown();
            tts = null;
        }
        super.onDestroy();
    }
}
