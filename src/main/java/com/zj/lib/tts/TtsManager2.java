/*
 * Serves as the entry point apps use to set up and drive speech. Init stores the locale, tracking
 * id, sound folder and text provider, tears down TtsEngine if its saved engine is no longer
 * installed, and starts TtsEngine setup unless it is already configured. speak then plays a cached
 * sound file through SoundPlayer when one exists and generated sounds are enabled, or otherwise
 * speaks through TtsEngine when TTS is enabled. Mute flags in Prefs gate every playback.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zj.lib.tts.provider.CompleteCallback;
import com.zj.lib.tts.provider.SpeakCallback;
import com.zj.lib.tts.provider.TextListProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * TTS Manager
 * Initializes the TTS engine and plays cached sounds or spoken text.
 */
public class TtsManager2 {

    // Singleton instance
    private TtsManager2() {
    }

    /**
     * Holder-class idiom: the JVM builds the instance once, thread-safely, when SingletonHolder is
     * first loaded on the first getInstance call.
     */
    public static TtsManager2 getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final TtsManager2 instance = new TtsManager2();
    }


    // 初始化并设置回调，不为null时在初始化完成后调用
    public synchronized void initWithCallback(final Context context, TextListProvider provider, Locale locale, final String folder, Class<?> audioFolderFailedClazz, String trackerId, final CompleteCallback callback) {
        Log.e("--local--", "" + locale.getLanguage());
        // Unlike init, this runs setup with silent false and reports completion to callback.
        doInit(context, provider, locale, folder, audioFolderFailedClazz, trackerId, callback, false);
    }


    public synchronized void init(final Context context, TextListProvider provider, Locale locale, final String folder, Class<?> audioFolderFailedClazz, String trackerId) {
        // Runs setup with silent set to true and no completion callback.
        doInit(context, provider, locale, folder, audioFolderFailedClazz, trackerId, null, true);
    }


    /**
     * Applies the global settings first, then compares the installed engines with the saved one,
     * then either sets up TtsEngine or, if it is already configured, runs the callback at once.
     */
    private synchronized void doInit(final Context context, TextListProvider provider, Locale locale, final String folder, Class<?> audioFolderFailedClazz, String trackerId, final CompleteCallback callback, boolean silent) {

        Log.v("TTSInit", "Locale=" + LocaleUtils.localeToString(locale));
        LocaleUtils.setLocale(context.getApplicationContext(), locale);

        TtsAnalytics.setTrackerId(trackerId);
        TtsFiles.setRootFolder(folder);
        TtsManager.getInstance().setVoiceProvider(provider);
        TtsManager.getInstance().refreshVoices(context.getApplicationContext(), false);

        List<TextToSpeech.EngineInfo> defs;
        // A throwaway TextToSpeech is made only to list the installed engines and is shut down
        // right after; any failure is printed and setup continues.
        TextToSpeech checkTts = new TextToSpeech(context, null);
        try {
            defs = checkTts.getEngines();
            checkTts.shutdown();

            // The saved engine is no longer installed
            if (defs.size() >= 1) {
                // With at least one engine installed, a saved name that matches none of them,
                // including an empty name, tears down TtsEngine before the configured check.
                // With no engines listed, nothing is torn down.
                if (findEngine(Prefs.getString(context, "tts_engine_name", ""), defs) == null) {
                    TtsEngine.getInstance(context).destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // If the engine is not configured, setup starts and a one-shot ReadyCallback is stored
        // that calls the caller's callback and then clears itself. If it is configured, silent is
        // updated, getTts is called, and the callback runs synchronously before doInit returns.
        if (!TtsEngine.getInstance(context).isTtsConfigured()) {
            Log.e("TTSInit", "--start init--");
            TtsEngine.getInstance(context).silent = silent;
            TtsEngine.getInstance(context).initTTS(audioFolderFailedClazz);
            TtsEngine.getInstance(context).callback = new TtsEngine.ReadyCallback() {
                @Override
                public void onReady() {
                    if (callback != null) {
                        callback.onComplete();
                    }
                    TtsEngine.getInstance(context).callback = null;
                }
            };
        } else {
            //已经初始化过了，直接回调
            TtsEngine.getInstance(context).silent = silent;
            TtsEngine.getInstance(context).getTts();
            Log.e("TTSInit", "--end init--");
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * Returns null for an empty name or an empty list; otherwise it returns the first engine whose
     * non-empty name equals engineName exactly, with case counted. For "com.a" against engines
     * named "", "com.A" and "com.a", it skips the first two and returns the third.
     */
    TextToSpeech.EngineInfo findEngine(String engineName, List<TextToSpeech.EngineInfo> defs) {
        if (TextUtils.isEmpty(engineName) || defs.size() < 1) {
            return null;
        }

        for (TextToSpeech.EngineInfo def : defs) {
            if (!TextUtils.isEmpty(def.name)) {
                if (engineName.equals(def.name)) {
                    return def;
                }
            }
        }

        return null;
    }

    // 继续初始化，已经完成时直接回调
    public synchronized void continueInit(final Context context, final CompleteCallback callback) {
        // Clears silent, then acts on setup state. If setup has not finished, it shows the fake
        // progress and stores a one-shot ReadyCallback. If setup has finished, it calls callback
        // at once, whether or not the engine ended up configured.
        Log.e("-continueInit-", "--" + TtsEngine.getInstance(context).isTtsConfigured() + "--");
        TtsEngine.getInstance(context).silent = false;
        if (!TtsEngine.getInstance(context).isTtsConfigured()) {
            Log.e("-initCompleted-", "--" + TtsEngine.getInstance(context).initFinished + "--");
            if (!TtsEngine.getInstance(context).initFinished) {
                TtsEngine.getInstance(context).showFakeProgress();
                TtsEngine.getInstance(context).callback = new TtsEngine.ReadyCallback() {
                    @Override
                    public void onReady() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                        TtsEngine.getInstance(context).callback = null;
                    }
                };
            } else {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        } else { //初始化完成，且设置成功
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public void speak(Context context, TtsItem item, boolean queueUp) {
        speak(context, item, queueUp, null);
    }

    public void speak(Context context, String text, boolean queueUp) {
        speak(context, new TtsItem(text), queueUp);
    }

    public void speak(Context context, String text, boolean queueUp, SpeakCallback callback) {
        speak(context, new TtsItem(text), queueUp, callback);
    }

    /**
     * @param force       plays even when the speaker is muted
     */
    public void speakInternal(Context context, TtsItem item, boolean queueUp, SpeakCallback callback, boolean force) {
        // The all-sound mute blocks everything, forced items included, while force bypasses only
        // the speaker mute. These checks run before the null check, and each returns without
        // calling callback.
        if (isAllSoundMuted(context) || (!force && isSpeakerMuted(context))) {
            return;
        }

        if (item == null) {
            return;
        }

        CrashLogger.appendLog(context, "TTS language=" + context.getResources().getConfiguration().locale.getLanguage());

        // Cached playback takes priority over live TTS. If no cached file can be played and TTS is
        // disabled, the item is dropped without calling callback.
        if (TtsManager.getInstance().isGenSoundsEnabled(context) && isCached(context, item)) {
            if (queueUp) {
                // On the cache path, queueUp true stops the sound now playing before the new one
                // starts.
                SoundPlayer.getInstance(context).stopPlayback(); //停掉当前的语音播放
            }

            // Mode 1 items show a toast naming the playback path, but only while debugEnabled
            // is set.
            if (item.getMode() == 1 && TtsManager.getInstance().debugEnabled) {
                Toast.makeText(context, "Play with CACHE\n" + item.getText(), Toast.LENGTH_SHORT).show();
            }

            SoundPlayer.getInstance(context).playInBackground(context, item, callback);

            String enginePkgName = Prefs.getString(context, "tts_engine_name", "");
            try {
                Log.e("TTS", "Play with CACHE " + item.getText());
                // This is logging only: any exception, such as an empty engine list, is printed
                // and does not affect playback already started.
                CrashLogger.appendLog(context, "Play with CACHE-->" + enginePkgName + "-->" + TtsEngine.getInstance(context).getTts().getEngines().get(0) + "-->" + item.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TtsManager.getInstance().isTtsEnabled(context)) {
            if (item.getMode() == 1 && TtsManager.getInstance().debugEnabled) {
                Toast.makeText(context, "Play with TTS\n" + item.getText(), Toast.LENGTH_SHORT).show();
            }

            Log.e("--local1--", context.getResources().getConfiguration().locale.getLanguage());
            TtsEngine.getInstance(context).speakWithCallback(context, item.getText(), queueUp, callback);

            String enginePkgName = Prefs.getString(context, "tts_engine_name", "");
            try {
                Log.e("TTS", "Play with TTS " + item.getText());
                CrashLogger.appendLog(context, "Play with TTS-->" + enginePkgName + "-->" + TtsEngine.getInstance(context).getTts().getEngines().get(0) + "-->" + item.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void speak(Context context, TtsItem item, boolean queueUp, SpeakCallback callback) {
        speakInternal(context, item, queueUp, callback, false);
    }

    public void stop(Context context) {
        SoundPlayer.getInstance(context).clearSounds();
        TtsEngine.getInstance(context).destroy();
    }

    /**
     * True when either playback path in speakInternal could run, not counting the mute flags.
     */
    public boolean isAvailable(Context context) {
        return TtsManager.getInstance().isGenSoundsEnabled(context) || TtsManager.getInstance().isTtsEnabled(context);
    }

    public boolean setSpeakerMute(Context context, boolean mute) {
        // Toggles the stored flag whatever mute says; mute only decides whether the current sound
        // is cut. Starting unmuted with mute=true, value becomes true, playback is stopped and
        // true is returned; a second call stores false.
        boolean value = !isSpeakerMuted(context);
        if (value && mute) {
            if (TtsManager.getInstance().isGenSoundsEnabled(context)) {
                SoundPlayer.getInstance(context).stopPlayback();
            } else if (TtsManager.getInstance().isTtsEnabled(context)) {
                // Without generated sounds, this sends a single space to TtsEngine.speak with the
                // third argument true.
                TtsEngine.getInstance(context).speak(context, " ", true);
            }
        }

        Prefs.putBoolean(context, "speaker_mute", value);
        return value;
    }

    public boolean isSpeakerMuted(Context context) {
        return Prefs.getBoolean(context, "speaker_mute", false);
    }

    public static boolean isAllSoundMuted(Context context) {
        return Prefs.getBoolean(context, "all_sound_mute", false);
    }

    public static void setAllSoundMute(Context context, boolean mute) {
        Prefs.putBoolean(context, "all_sound_mute", mute);
    }

    public boolean isCached(Context context, TtsItem item) {
        try {
            System.currentTimeMillis();
            // Mode 1 items are cached under the MD5 of their text
            String txt = TtsFiles.getSoundFileName(item);
            // The cache is a flat folder of "<name>.stts" files, and an item counts as cached only
            // when that exact file name is listed.
            String fname = txt + ".stts";
            String[] cache = listCachedFiles(context);
            // A null listing makes Arrays.asList throw, which is caught below, so a missing folder
            // counts as not cached.
            List<String> list = Arrays.asList(cache);
            return list.contains(fname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the folder is not a directory or the lookup fails.
     */
    private static String[] listCachedFiles(Context context) {
        try {
            String folder = TtsFiles.findSoundFolder(context);
            File dir = new File(folder);
            if (dir != null && dir.isDirectory()) {
                return dir.list();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
