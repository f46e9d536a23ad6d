/*
 * Builds the storage paths for generated TTS sounds and crash logs, names each sound file after
 * its TtsItem, and checks whether the sounds on disk cover the voices that TtsManager holds. Sound
 * files live at <storage>/tts_sound/tts/<language-country>/<engine>/<name>.stts. Here <storage> is
 * rootFolder on mounted external storage, and the app cache directory otherwise. isSoundsGenerated
 * lists those files through SoundPlayer and may reload the voice list before matching names.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

class TtsFiles {
    /**
     * Used only in external storage paths; setRootFolder affects later calls, not paths already
     * built.
     */
    private static String rootFolder = "TTSRoot";

    public static void setRootFolder(String path) {
        rootFolder = path;
    }

    // 获得sound文件夹的位置
    public static String getSoundFolder(Context context, String subPath) {
        // Creates the folder as a side effect and returns its absolute path even if creation
        // failed.
        File folder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folder = new File(Environment.getExternalStorageDirectory() + "/" + rootFolder + "/tts_sound/" + subPath + "/");
        } else {
            folder = new File(context.getCacheDir().getAbsolutePath() + "/tts_sound/" + subPath + "/");
        }
        if (!folder.exists()) {
            folder.mkdirs();

            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
        }
        return folder.getAbsolutePath();
    }

    public static String getLangFolder(Context context, String lang) {
        return getSoundFolder(context, "tts/" + lang + "/" + TtsEngine.getEngineName(context));
    }

    public static String findSoundFolder(Context context) {
        // This is the folder for the voice_language preference and the current engine; an empty
        // preference falls back to the resource locale.
        String lang = LocaleUtils.localeToString(LocaleUtils.parseLocale(context, Prefs.getString(context, "voice_language", "")));
        String engine = TtsEngine.getEngineName(context);
        String findTtsSoundFolder = getSoundFolder(context, "tts/" + lang + "/" + engine);
        File file = new File(findTtsSoundFolder);
        // Falls back to the English folder ("en-") when the first folder is missing or cannot be
        // listed. An empty folder does not count, since listing it gives an empty array.
        if (file == null || !file.exists() || file.list() == null) {
            String defaultLang = LocaleUtils.localeToString(null);
            Log.e("-findTtsSoundFolder-", getSoundFolder(context, "tts/" + defaultLang + "/" + engine) + "----");
            findTtsSoundFolder = getSoundFolder(context, "tts/" + defaultLang + "/" + engine);
        }
        return findTtsSoundFolder;
    }

    public static boolean isSoundsGenerated(Context context) {
        File[] soundFiles = SoundPlayer.getInstance(context).listSoundFiles(context);
        List<String> requiredVoices = TtsManager.getInstance().getVoiceNames();
        if (requiredVoices != null && requiredVoices.size() > 0
                && soundFiles != null
                && soundFiles.length >= 1) {
            // All the files come from one folder, so the first file's parent stands for it;
            // getLastFolderName skips trailing components that contain a dot.
            String lastTtsFolderName = getLastFolderName(soundFiles[0].getParent());
            String curLang = LocaleUtils.localeToString(LocaleUtils.parseLocale(context, Prefs.getString(context, "voice_language", "")));
            // A mismatch with the current language is accepted only when the files sit in the
            // default English folder.
            if (TextUtils.isEmpty(lastTtsFolderName) || TextUtils.isEmpty(curLang) || !lastTtsFolderName.equalsIgnoreCase(curLang)) {
                String defaultLang = LocaleUtils.localeToString(null);
                if (TextUtils.isEmpty(lastTtsFolderName) || TextUtils.isEmpty(defaultLang) || !lastTtsFolderName.equalsIgnoreCase(defaultLang)) {
                    return false;
                }
                // Reloads the voices with force, which uses the current resources without
                // switching locale, and checks them against the English files.
                TtsManager.getInstance().refreshVoices(context, true);
                if (allSoundsFound(soundFiles, TtsManager.getInstance().getVoiceNames())) {
                    return true;
                }
                // When they do not match, the voices are reloaded in the preferred language again
                // before false is returned.
                TtsManager.getInstance().refreshVoices(context, false);
                return false;
            } else if (allSoundsFound(soundFiles, requiredVoices)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private static boolean allSoundsFound(File[] soundFiles, List<String> requiredSoundNames) {
        int found = 0;
        for (File file : soundFiles) {
            // Turns a file back into a voice name: "/d/hi_you.stts" gives "hi_you", and then
            // "hi/you".
            if (requiredSoundNames.contains(stripExtension(file.getAbsolutePath()).replace("_", "/"))) {
                ++found;
            }
        }
        Log.v("TTSInit", "checkGeneratedTtsSoundsCompletion found=" + found + ",total=" + requiredSoundNames.size());
        // True only when every required name was matched; files that are not in the list are
        // ignored.
        return found == requiredSoundNames.size();
    }

    public static String stripExtension(String str) {
        if (!TextUtils.isEmpty(str)) {
            int i = str.lastIndexOf(File.separator) + 1;//找到最后一个分割处 +1

            int j = str.lastIndexOf(".");//找到最后一个点

            // When there is no dot after the last separator, the input is returned unchanged:
            // "/a/b.c/name" keeps its full path.
            if (i >= 0 && i < j) {
                str = str.substring(i, j);
            }
        }
        return str;
    }

    public static String getLastFolderName(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return str;
            }

            int index = str.lastIndexOf(File.separator);
            int i = str.lastIndexOf(File.separator) + 1;
            if (i >= 0) {
                String original = str;
                str = str.substring(i);

                // A last component containing a dot is taken to be a file and the parent is
                // examined instead: "/x/en-US/v.stts" gives "en-US".
                if (str.contains(".")) {//这是一个文件
                    str = getLastFolderName(original.substring(0, index));
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and the value reached so far is returned.
            e.printStackTrace();
        }
        return str;
    }

    public static String getSoundFileName(TtsItem tts) {
        String soundFileName = tts.getText().toLowerCase();
        // mode 1: the file is named by the MD5 of the text
        if (tts.getMode() == 1) {
            soundFileName = Md5Utils.md5(soundFileName);
        } else {
            if (!TextUtils.isEmpty(soundFileName)) {
                // Slashes cannot appear in a file name, so "left/right" is stored as "left_right";
                // allSoundsFound reverses this.
                soundFileName = soundFileName.replace("/", "_");
            }
        }
        return soundFileName;
    }

    public static String getSoundFilePath(Context context, TtsItem tts) {
        // Each call resolves the folder again, so a changed preference or engine takes effect at
        // once.
        return findSoundFolder(context) + "/" + getSoundFileName(tts) + ".stts";
    }

    public static String getCrashFolder(Context context) {
        File folder;
        // Makes the same storage choice as getSoundFolder, under a crash subfolder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folder = new File(Environment.getExternalStorageDirectory() + "/" + rootFolder + "/crash/");
        } else {
            folder = new File(context.getCacheDir().getAbsolutePath() + "/crash/");
        }
        if (!folder.exists()) {
            folder.mkdirs();

            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
        }
        return folder.getAbsolutePath();
    }
}
