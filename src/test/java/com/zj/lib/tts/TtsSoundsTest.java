/*
 * Robolectric tests for the text-to-speech library. They cover synthesizing every voice prompt to
 * a file and playing one back, picking the voice locale from a three-letter language pref, the
 * voice-test dialog, cancelling a sound that is still loading, the full spoken sequence of a short
 * workout, and choosing an engine from the cannot-hear dialog. The shadow TextToSpeech never calls
 * its init listener by itself, so tests fire onInit(SUCCESS) by hand before expecting speech.
 * Tests that wait on real-time threads and the main looper together go through runUntil, and
 * spoken output is read through said.
 */
package com.zj.lib.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.model.ActionItem;
import com.zj.lib.guidetips.ExercisesUtils;
import com.zj.lib.guidetips.GuideTip;

import loseweight.forwomen.workout.fitness.activity.SettingActivity;
import loseweight.forwomen.workout.fitness.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TtsSoundsTest {

    /**
     * The Robolectric application, used as the context for prefs, file paths and the singletons.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyVoiceTextIsSynthesizedToTheFileTtsFilesNamesAndPlayedFromIt() throws Exception {
        // An engine package and a voice config whose result is success are stored before any
        // voices load; the later isTtsConfigured assertion relies on this setup.
        Prefs.putString(context, "tts_engine_name", "com.example.tts");
        Prefs.putString(context, "voice_config", "{\"result\":\"success\"}");
        // The provider replaces the real voice list with three items; "1/2" has a slash in its
        // text, so the file-existence check below also covers that its sound path still resolves.
        TtsManager.getInstance().setVoiceProvider((c, init, res) -> new ArrayList<>(Arrays.asList(
                new TtsItem("Start"), new TtsItem("1/2"), new TtsItem("Keep your back straight", 1))));
        // Loads the provider's items into TtsManager, where the service and the loop below read
        // them through getVoices.
        TtsManager.getInstance().refreshVoices(context, true);

        // The service creates its TextToSpeech here, but nothing is synthesized until the init
        // listener on the next line reports SUCCESS.
        Robolectric.buildService(SynthesizeAllTtsSoundsService.class).create().startCommand(0, 1);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Each voice must have its own file at the path TtsFiles derives for it.
        for (TtsItem item : TtsManager.getInstance().getVoices()) {
            assertTrue(item.getText(), new File(TtsFiles.getSoundFilePath(context, item)).exists());
        }
        assertTrue(TtsFiles.isSoundsGenerated(context));
        assertTrue(TtsManager2.getInstance().isCached(context, new TtsItem("1/2")));

        assertTrue(TtsEngine.getInstance(context).isTtsConfigured());
        String[] played = new String[1];
        // The callback stores the text once it is played; the array lets the lambda write to it.
        TtsManager2.getInstance().speak(context, new TtsItem("1/2"), true, text -> played[0] = text);
        // Playback finishes on another thread, so this polls at most 300 × 50 ms = 15 s before the
        // assertion.
        for (int i = 0; i < 300 && played[0] == null; i++) Thread.sleep(50);
        assertEquals("1/2", played[0]);
    }

    @Test
    public void voicesLoadInTheEnginesThreeLetterVoiceLanguage() {
        // A one-element array, so the provider lambda can pass out the locale it received.
        Locale[] seen = new Locale[1];
        TtsManager.getInstance().setVoiceProvider((c, init, res) -> {
            seen[0] = res.getConfiguration().locale;
            return new ArrayList<>();
        });
        // Three-letter language and country codes; the assertion expects them turned into the
        // two-letter Locale es_ES before the provider runs.
        Prefs.putString(context, "voice_language", "spa-ESP");
        TtsManager.getInstance().refreshVoices(context, false);
        assertEquals(new Locale("es", "ES"), seen[0]);
    }

    @Test
    public void aVoiceTestWithNoEngineLeftStillAsksWhetherItWasHeard() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Destroying the engine first means speakTest runs with no live TextToSpeech, yet the test
        // still expects the heard-it question.
        TtsEngine.getInstance(a).destroy();
        TtsManager.getInstance().setTtsEnabled(a, true);
        TtsEngine.getInstance(a).speakTest("Hello");
        String asked = a.getString(R.string.ttslib_test_result_tip);
        // Waits up to 10 s for the newest dialog to be an AlertDialog whose message view shows the
        // test-result tip.
        runUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && asked.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void aStopWhileASoundLoadsCancelsIt() throws Exception {
        TtsItem item = new TtsItem("Stopped while loading");
        // Registers the item's sound path with the shadow player as a 10 ms clip, so the player
        // can prepare it while the test stops it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TtsFiles.getSoundFilePath(context, item)),
                new ShadowMediaPlayer.MediaInfo(10, 0));
        AtomicReference<String> played = new AtomicReference<>();
        // Clears any playback left from earlier, so only this item's callback can fill played.
        SoundPlayer.getInstance(context).stopPlayback();
        SoundPlayer.getInstance(context).playInBackground(context, item, played::set);
        Thread.sleep(500);
        // This stop falls inside the load started 500 ms earlier; after another 500 ms the
        // callback must still not have run.
        SoundPlayer.getInstance(context).stopPlayback();
        Thread.sleep(500);
        assertNull(played.get());
    }

    /**
     * Makes the package manager resolve the TTS service intent to package com.example.tts with a
     * visible label, so engine lookups and the engine list find it.
     */
    public static void registerEngine() {
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.nonLocalizedLabel = "Example TTS";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
    }

    /** Runs the main looper along with the workout's real-time timers until done, for at most ms. */
    private static void runUntil(long ms, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true returns
        // without idling; past the deadline the assertion fails. Each round advances the main
        // looper 50 ms and then sleeps 50 ms of real time for background threads.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Blank utterances are dropped, so silent entries do not shift positions in the expected
     * sequence.
     */
    private static List<String> said(TextToSpeech tts) {
        return shadowOf(tts).getSpokenTextList().stream().filter(t -> !t.trim().isEmpty()).collect(Collectors.toList());
    }

    @Test
    public void aWorkoutSpeaksCountDownCountsAndRestUntilMutedInTheSoundOptions() throws Exception {
        registerEngine();
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // StartActivity creates the TextToSpeech that the whole workout later speaks through;
        // after init, 10 s of idling lets the start-up delays run.
        Activity start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        while (shadowOf(start).getNextStartedActivity() != null) ;
        runUntil(60000, () -> TtsManager.getInstance().isTtsEnabled(context));
        // Gives exercise 3 a single coach tip, which the workout is expected to speak in lower
        // case.
        ExercisesUtils.getInstance(context).exercises.get(3).coachTips = Arrays.asList(new GuideTip(1, "Keep Your Back Straight"));
        ArrayList<ActionItem> list = new ArrayList<>();
        // Two actions: id 2 with time 1 and id 3 with time 2 (time = id - 1).
        for (int id = 2; id <= 3; id++) {
            ActionItem item = new ActionItem();
            item.actionId = id;
            item.time = id - 1;
            list.add(item);
        }
        LWDoActionActivity a = Robolectric.buildActivity(LWDoActionActivity.class,
                new Intent().putExtra(LWDoActionActivity.EXTRA_LIST, list)).setup().get();

        runUntil(60000, () -> said(tts).contains("keep your back straight"));
        int tones = ShadowToneGenerator.getPlayedTones().size();
        // After the tip, a new tone must play within 3 s.
        runUntil(3000, () -> ShadowToneGenerator.getPlayedTones().size() > tones);
        a.findViewById(com.cylalor.thirtydaylib.R.id.btn_skip).performClick();
        // After the skip, this waits until the most recent spoken text is "1".
        runUntil(60000, () -> said(tts).get(said(tts).size() - 1).equals("1"));
        a.findViewById(com.cylalor.thirtydaylib.R.id.iv_sound).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position 1 of the sound options list, which mutes the voice.
        options.getListView().performItemClick(null, 1, 1);
        options.dismiss();
        // The workout has finished once it starts another activity.
        runUntil(60000, () -> shadowOf(a).peekNextStartedActivity() != null);

        // The list ends with the "1" said before muting, so this also checks that nothing was
        // spoken after the option was clicked.
        assertEquals(Arrays.asList("ready to go", "the next", "1", "3", "2", "1", "start", "1", "have a rest", "the next",
                "2", "keep your back straight", "start", "1"), said(tts));
    }

    @Test
    public void anEngineChosenInTheCantHearDialogIsCheckedForItsVoices() {
        registerEngine();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        TtsEngine.getInstance(a).showTestResultDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((NoHearDialog) a.getSupportFragmentManager().findFragmentByTag("TTSLibNotHearDialog")).getDialog()
                .findViewById(R.id.btn_select_tts).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        // Picking the first engine in the list must start a voice-data check aimed at that
        // engine's package.
        Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        assertEquals("com.example.tts", check.getPackage());
    }
}
