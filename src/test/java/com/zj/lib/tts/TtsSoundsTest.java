package com.zj.lib.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TtsSoundsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyVoiceTextIsSynthesizedToTheFileTtsFilesNames() {
        TtsManager.getInstance().setVoiceProvider((c, init, res) -> new ArrayList<>(Arrays.asList(
                new TtsItem("Start"), new TtsItem("1/2"), new TtsItem("Keep your back straight", 1))));
        TtsManager.getInstance().refreshVoices(context, true);

        Robolectric.buildService(SynthesizeAllTtsSoundsService.class).create().startCommand(0, 1);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        for (TtsItem item : TtsManager.getInstance().getVoices()) {
            assertTrue(item.getText(), new File(TtsFiles.getSoundFilePath(context, item)).exists());
        }
        assertTrue(TtsFiles.isSoundsGenerated(context));
        assertTrue(TtsManager2.getInstance().isCached(context, new TtsItem("1/2")));
    }

    @Test
    public void voicesLoadInTheEnginesThreeLetterVoiceLanguage() {
        Locale[] seen = new Locale[1];
        TtsManager.getInstance().setVoiceProvider((c, init, res) -> {
            seen[0] = res.getConfiguration().locale;
            return new ArrayList<>();
        });
        Prefs.putString2(context, "voice_language", "spa-ESP");
        TtsManager.getInstance().refreshVoices(context, false);
        assertEquals(new Locale("es", "ES"), seen[0]);
    }
}
