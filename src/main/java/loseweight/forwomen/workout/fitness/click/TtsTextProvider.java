/*
 * Builds the text-to-speech item list from the ThirtyDayManager warm-up list and sets the test
 * phrase in the shared Settings object. getInstance returns a single lazily created instance, and
 * loadItems preloads sounds before returning.
 */
package loseweight.forwomen.workout.fitness.click;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zj.lib.tts.TtsItem;
import com.zj.lib.tts.provider.TextListProvider;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.data.Settings;
import com.cylalor.thirtydaylib.util.LayoutDirectionUtils;
import com.cylalor.thirtydaylib.util.PrefUtils;
import com.cylalor.thirtydaylib.util.SoundPlayer;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.R;

public class TtsTextProvider implements TextListProvider {
	private static TtsTextProvider instance = null;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static TtsTextProvider getInstance() {
		if (instance == null)
			instance = new TtsTextProvider();
		return instance;
	}

	@Override
	public ArrayList<TtsItem> loadItems(Context context, boolean isTime, Resources resources) {
		// Reads the same key with the same -1 default as BaseApp.onCreate on every call. The
		// Locale that getLocale returns is ignored here.
		int languageIndex = PrefUtils.getInt(context, "langage_index", -1);
		LayoutDirectionUtils.getLocale(context, languageIndex);

		ArrayList<TtsItem> ttsItemList = new ArrayList<>();
		Log.e("-defaultText-","+"+isTime);
		// When isTime is false, the test text comes from a string resource. When it is true, the
		// text is a fixed English phrase, and an error from the list is caught and printed, which
		// leaves the list empty and the text unset.
		if (!isTime){
			ttsItemList.addAll(ThirtyDayManager.getInstance(context.getApplicationContext()).getWarmUpList(isTime));
			Settings.getInstance().testVoiceText = resources.getString(R.string.test_result_tip);
		}else {
			try {
				ttsItemList.addAll(ThirtyDayManager.getInstance(context.getApplicationContext()).getWarmUpList(isTime));
				Settings.getInstance().testVoiceText = "Did you hear the test voice?";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// Runs on both paths, including after a caught error.
		SoundPlayer.preload(context);
		return ttsItemList;
	}
}
