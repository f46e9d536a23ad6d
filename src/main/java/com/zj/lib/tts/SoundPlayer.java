/*
 * Plays pre-generated .stts sound files for TtsItems through a one-stream SoundPool, one utterance
 * at a time on a single worker thread. playInBackground queues a task that runs loadAndPlay.
 * loadSound issues the SoundPool load once per file name and waits for it; playSound then starts
 * the stream, holds the worker for the file's length as measured with MediaPlayer, and calls the
 * SpeakCallback. stopPlayback cancels queued and running tasks and stops the streams recorded in
 * playingStreams. The static isPlaying flag is set during that wait and is read through
 * TtsManager.isSpeaking.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.Log;

import com.zj.lib.tts.provider.SpeakCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class SoundPlayer implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Created lazily by the synchronized getInstance, so all callers share one pool, sound cache
     * and worker.
     */
    private static SoundPlayer instance;
    /**
     * Maps a sound file name to its SoundPool id. A key is added as soon as load is issued, before
     * loading completes, and is dropped only by clearSounds.
     */
    private ConcurrentHashMap<String, Integer> soundIds = new ConcurrentHashMap<>();
    /**
     * Holds the stream ids returned by play; it is accessed only while holding lock.
     */
    private List<Integer> playingStreams = new ArrayList<>();
    static volatile boolean isPlaying = false;
    /**
     * Used only to read file durations in getSoundDuration, not to play.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private SoundPool soundPool;
    private AudioManager audioManager;
    /**
     * A single thread, so queued utterances run one after another in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Object lock = new Object();

    /**
     * Maps each submitted task to its Future so that stopPlayback can cancel both; stopPlayback
     * clears the entries.
     */
    ConcurrentHashMap<CancelableTask, Future<?>> pendingTasks = new ConcurrentHashMap<>();

    /**
     * Records whether focus is held, so updateAudioFocus requests it only once and abandons it
     * only when it is held.
     */
    private boolean hasAudioFocus = false;

    private SoundPlayer(Context context) {
        context = context.getApplicationContext();//获取全局的上下文,避免内存泄露
        initSound(context);
    }

    public void initSound(Context context) {
        //获得声音管理器
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Allows at most one stream at a time. If either call fails, the field stays null and
            // the load and play paths do nothing.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    /**
     * The cached sounds are unloaded and their ids forgotten, so the next play of a file calls
     * load again.
     */
    public void clearSounds() {
        if (soundIds != null) {
            if (soundPool != null) {
                for (Integer soundId : soundIds.values()) {
                    soundPool.unload(soundId);
                }
            }
            soundIds.clear();
        }

        // Stream ids are forgotten here but the streams are not stopped; stopPlayback is what
        // stops them.
        synchronized (lock) {
            if (playingStreams != null) {
                playingStreams.clear();
            }
        }
    }

    /**
     * Returns at once; the item plays later on the worker thread, after any utterances already
     * queued.
     */
    public void playInBackground(final Context context, final TtsItem tts, final SpeakCallback cb) {

        // 这里的runable 应该是串行比较好
        CancelableTask task = new CancelableTask() {
            private AtomicBoolean started = new AtomicBoolean();

            @Override
            public void cancel() {
                started.set(false);
            }

            @Override
            public void run() {
                started.set(true);
                if (started.get() == false) {
                    return;
                }

                loadAndPlay(context, tts, cb);
            }
        };

        // Calling Future.cancel(true) on this Future interrupts the worker while the task runs,
        // which ends the load wait or the playback sleep early.
        Future<?> future = executor.submit(task);
        if (future != null && pendingTasks != null) {
            pendingTasks.put(task, future);
        }
    }

    private void loadAndPlay(Context context, TtsItem tts, SpeakCallback cb) {
        loadSound(context, tts);
        // A stopPlayback while the sound was loading cancels this utterance.
        if (!Thread.currentThread().isInterrupted()) {
            playSound(context, tts, cb);
        }
    }

    // 加载声音文件到 SoundPool,最多等待10秒
    private void loadSound(Context context, TtsItem tts) {
        String soundFileName = TtsFiles.getSoundFileName(tts);

        if (soundIds == null) {
            return;
        }

        // A cached name skips loading, so a file rewritten on disk keeps its old sound until
        // clearSounds.
        if (!soundIds.containsKey(soundFileName)) {
            if (soundPool != null && !TextUtils.isEmpty(soundFileName)) {
                soundPool.setOnLoadCompleteListener(null);

                final String soundPath = TtsFiles.getSoundFilePath(context, tts);

                CountDownLatch latch = new CountDownLatch(1);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int id, int status) {
                        // The listener removes itself, so the completion of a later load never
                        // counts down this latch.
                        SoundPlayer.this.soundPool.setOnLoadCompleteListener(null);
                        latch.countDown();
                    }
                });
                // Registered before load, so a load that completes at once is not missed.
                int soundId = soundPool.load(soundPath, 1);
                // The id is cached even if the load later times out, so later calls will not try
                // to load this file again.
                if (soundIds != null) {
                    soundIds.put(soundFileName, soundId);
                }

                try {
                    // Waits at most 10 seconds. The result is not checked, so playback is
                    // attempted even if the load did not finish. An interrupt is kept for
                    // loadAndPlay.
                    latch.await(10L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    soundPool.setOnLoadCompleteListener(null);
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public File[] listSoundFiles(Context context) {
        String findTtsSoundFolder = TtsFiles.findSoundFolder(context);
        File dirFile = new File(findTtsSoundFolder);
        if (dirFile != null && dirFile.isDirectory()) {
            return dirFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Accepts names whose first ".stts" sits at the end: "hello.stts" passes
                    // because index 5 equals 10 - 5, while "a.stts.bak" fails.
                    return !TextUtils.isEmpty(filename) &&
                            filename.contains(".stts") &&
                            filename.indexOf(".stts") == filename.length() - ".stts".length();
                }
            });
        }
        // Null when the sound folder is not a directory.
        return null;
    }

    // 播放已加载的声音,并等待其播放完毕
    public void playSound(Context context, TtsItem tts, SpeakCallback cb) {
        String soundFileName = TtsFiles.getSoundFileName(tts);
        if (soundIds == null) {
            return;
        }
        // Only names that loadSound has cached are played; any other name returns without calling
        // the callback.
        if (soundIds.containsKey(soundFileName)) {
            if (soundPool != null && audioManager != null && !TextUtils.isEmpty(soundFileName)) {
                int soundId = soundIds.get(soundFileName);
                float volumnCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);                //返回当前 AudioManager对应音频流的音量
                float audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);            //返回当前AudioManager对应音频流的最大音量
                float volume = volumnCurrent / audioMaxVolumn; //当前音量占最大音量的比例

                // Plays at full left and right volume, priority 1, with no loop and at normal
                // rate.
                int streamId = soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);

                if (streamId != 0) {
                    synchronized (lock) {
                        if (playingStreams != null && !playingStreams.contains(streamId)) {
                            playingStreams.add(streamId);
                        }
                    }
                } else {
                    // A stream id of 0 means play failed. An event is sent, but the wait and the
                    // callback below still happen.
                    TtsAnalytics.sendEvent(context, "体检单", "tts播放", "失败-soundpool");
                }

                Log.e("TTSUtils", "playTtsSound start");
                SoundPlayer.isPlaying = true;

                // Focus is taken before the wait and released after it, so it spans the sound's
                // length.
                updateAudioFocus(context, true);

                try {
                    // Holds the worker for the file's length in milliseconds; a duration of 0
                    // returns at once. An interrupt from stopPlayback ends the wait early, and the
                    // flag reset, focus release and callback below still run.
                    Thread.sleep(getSoundDuration(context, tts));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                SoundPlayer.isPlaying = false;

                updateAudioFocus(context, false);

                if (cb != null) {
                    cb.onSpeakFinished(tts.getText());
                }
                Log.e("TTSUtils", "playTtsSound stop");
            }
        }
    }

    /**
     * Tasks are cancelled first, so no queued utterance starts after the streams are stopped.
     */
    public void stopPlayback() {
        if (pendingTasks != null) {
            Iterator<Entry<CancelableTask, Future<?>>> it = pendingTasks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<CancelableTask, Future<?>> entry = it.next();
                entry.getKey().cancel();
                // Interrupts the worker if this task is running; a task that is still queued never
                // starts.
                entry.getValue().cancel(true);
            }
            pendingTasks.clear();
        }

        synchronized (lock) {
            if (soundPool != null) {
                if (playingStreams != null && playingStreams.size() > 0) {
                    for (Integer playingstream : playingStreams) {
                        soundPool.stop(playingstream);
                    }
                    playingStreams.clear();
                }
            }
        }
    }

    /**
     * Returns the length in milliseconds of the item's sound file, or 0 if the path is empty or
     * the file cannot be read.
     */
    public int getSoundDuration(Context context, TtsItem tts) {
        int audioDuration = 0;
        if (mediaPlayer != null) {
            String soundPath = TtsFiles.getSoundFilePath(context, tts);
            if (!TextUtils.isEmpty(soundPath)) {
                // MediaPlayer accepts a data source only in its idle state, and reset returns it
                // to that state.
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(soundPath);
                    // The synchronous prepare reads the file on the calling thread, which is the
                    // worker when called from playSound.
                    mediaPlayer.prepare();
                    audioDuration = mediaPlayer.getDuration();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return audioDuration;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes are only logged; playback is not paused or ducked here.
        Log.e("audiofocus", "SoundUtils focusChange=" + focusChange);
    }

    private void updateAudioFocus(Context context, boolean request) {
        if (context != null) {
            // Does nothing unless the speaker_enable_request_audio_focus preference is true; it
            // defaults to false.
            if (Prefs.getBoolean(context, "speaker_enable_request_audio_focus", false) == false) {
                return;
            }
            if (request && hasAudioFocus == false) {
                int result = audioManager.requestAudioFocus(this,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request transient focus; other audio may duck.
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                // A denied request leaves hasAudioFocus false, so the release step after playback
                // does nothing.
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    hasAudioFocus = true;
                } else {
                    hasAudioFocus = false;
                }
            } else if (!request && hasAudioFocus) {
                audioManager.abandonAudioFocus(this);
                hasAudioFocus = false;
            }
        }
    }

    /**
     * cancel is called by stopPlayback alongside Future.cancel.
     */
    interface CancelableTask extends Runnable {
        void cancel();
    }
}
