/*
 * Holds the list of TtsItems to speak, loaded from a TextListProvider, along with
 * preference-backed switches for TTS use and sound generation. refreshVoices loads the list in one
 * of two ways. When forced, it uses the current resources. Otherwise it switches the resources to
 * the voice_language preference, so the provider reads texts in that language, and then switches
 * back. getVoiceNames turns the list into the names that TtsFiles matches against sound files.
 * stop and isSpeaking combine SoundPlayer with TtsEngine.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zj.lib.tts.provider.TextListProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TtsManager {
    private static TtsManager instance = null;
    /**
     * Copy-on-write, so iteration in getVoiceNames works on a snapshot while setVoices replaces
     * the contents.
     */
    private List<TtsItem> voices = new CopyOnWriteArrayList<>();
    public boolean debugEnabled = false;
    /**
     * Set through setVoiceProvider; while it is null, refreshVoices leaves voices unchanged.
     */
    TextListProvider voiceProvider;

    public static TtsManager getInstance() {
        if (instance == null) {
            instance = new TtsManager();
        }
        return instance;
    }

    public void refreshVoices(Context context, boolean force) {
        if (force) {
            Resources res = context.getResources();
            if (voiceProvider != null) {
                setVoices(voiceProvider.loadItems(context, force, res));
            }
        } else {
            Configuration conf = context.getResources().getConfiguration();
            // conf is the live configuration object whose locale is overwritten below, so a
            // separate copy is kept for restoring it.
            Locale savedLocale = new Locale(conf.locale.getLanguage(), conf.locale.getCountry(), conf.locale.getVariant());

            // On change de langue pour charger les voices dans la langue choisie
            String lang = Prefs.getString(context, "voice_language", "");
            Locale locale = null;
            if (!lang.equals("")) {
                // split drops trailing empty parts, so "de-" yields one part. Parts longer than
                // two letters go through LanguageCodes and CountryCodes: a null language code
                // leaves locale null, and a null country code gives a language-only locale.
                // Shorter parts are used directly, so "fr-ca" becomes Locale("fr","CA").
                String[] locales = lang.split("-");
                if (locales.length == 1) {
                    if (locales[0].length() > 2) {
                        String lang2 = LanguageCodes.toShortCode(locales[0].toLowerCase());
                        if (lang2 != null) {
                            locale = new Locale(lang2);
                        }
                    } else {
                        if (!locales[0].equals("")) {
                            locale = new Locale(locales[0].toLowerCase());
                        }
                    }
                } else if (locales.length > 1) {
                    if (locales[0].length() > 2) {
                        String lang2 = LanguageCodes.toShortCode(locales[0].toLowerCase());
                        String country = CountryCodes.toShortCode(locales[1].toUpperCase());
                        if (country == null) {
                            if (lang2 != null) {
                                locale = new Locale(lang2);
                            }
                        } else {
                            if (lang2 != null) {
                                locale = new Locale(lang2, country);
                            }
                        }
                    } else {
                        if (locales[1].equals("")) {
                            if (!locales[0].equals("")) {
                                locale = new Locale(locales[0].toLowerCase());
                            }
                        } else {
                            if (!locales[0].equals("")) {
                                locale = new Locale(locales[0].toLowerCase(), locales[1].toUpperCase());
                            }
                        }
                    }
                }
            }

            // With no parsed locale, the resources stay as they are and the provider loads with
            // the current locale.
            if (locale != null) {
                conf.locale = locale;
                try {
                    context.getResources().updateConfiguration(conf, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    TtsAnalytics.sendException(context, "Exception-tts-lib-CacheData-0", e, false);
                } catch (Error e) {
                    e.printStackTrace();
                }
            }

            Resources res = context.getResources();
            if (voiceProvider != null) {
                setVoices(voiceProvider.loadItems(context, force, res));
            }

            // Puis on revient vers la langue d'origine
            conf.locale = savedLocale;
            try {
                context.getResources().updateConfiguration(conf, null);
            } catch (Exception e) {
                e.printStackTrace();
                TtsAnalytics.sendException(context, "Exception-tts-lib-CacheData-1", e, false);
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Duplicates are removed using TtsItem's equals and hashCode, and the order follows the
     * HashSet rather than the provider. A null or empty result keeps the previous voices.
     */
    private void setVoices(List<TtsItem> items) {
        if (items != null && items.size() > 0) {
            Set set = new HashSet();
            set.addAll(items);

            voices.clear();
            voices.addAll(set);
        }
    }

    public List<TtsItem> getVoices() {
        List<TtsItem> tts = new ArrayList<>(voices);
        // Overwrites the copy with the same elements in the same order; the caller gets a separate
        // list whose changes do not reach voices.
        Collections.copy(tts, voices);
        return tts;
    }

    /**
     * Produces names to compare with sound files. For mode 1 this is the MD5 of the lowercased
     * text, matching getSoundFileName; otherwise it is the lowercased text, which allSoundsFound
     * compares after turning "_" back into "/".
     */
    public List<String> getVoiceNames() {
        List<String> list = new ArrayList<>();
        if (voices != null) {
            for (TtsItem curTts : voices) {
                // mode 1: the sound is named by the MD5 of the text
                if (curTts.getMode() == 1) {
                    list.add(Md5Utils.md5(curTts.getText().toLowerCase()));
                } else {
                    list.add(curTts.getText().toLowerCase());
                }
            }
        }
        return list;
    }

    public void setVoiceProvider(TextListProvider provider) {
        voiceProvider = provider;
    }

    public boolean isTtsEnabled(Context context) {
        // Preference flag that stays false until setTtsEnabled stores true.
        return Prefs.getBoolean(context, "tts_can_use", false);
    }

    public void setTtsEnabled(Context context, boolean enabled) {
        Prefs.putBoolean(context, "tts_can_use", enabled);
    }

    public boolean isGenSoundsEnabled(Context context) {
        // Preference flag for generating sound files; it is false by default.
        return Prefs.getBoolean(context, "gen_tts_sounds_can_use", false);
    }

    public void setGenSoundsEnabled(Context context, boolean enabled) {
        Prefs.putBoolean(context, "gen_tts_sounds_can_use", enabled);
    }

    /**
     * True while a cached sound or a TTS utterance is playing.
     */
    public boolean isSpeaking(Context context) {
        return SoundPlayer.isPlaying || TtsEngine.speaking;
    }

    /**
     * Stops the cached sound playing now; with flush the engine's queue is dropped too.
     */
    public void stop(Context context, boolean flush) {
        SoundPlayer.getInstance(context).stopPlayback();
        // The engine is called only when TTS is enabled; otherwise only the cached sound stops.
        if (flush && isTtsEnabled(context)) {
            TtsEngine.getInstance(context).speak(context, " ", true);
        }
    }

}
