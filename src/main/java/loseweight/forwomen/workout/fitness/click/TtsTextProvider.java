package loseweight.forwomen.workout.fitness.click;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zj.lib.tts.m;
import com.cylalor.thirtydaylib.util.q;
import com.cylalor.thirtydaylib.util.t;
import com.cylalor.thirtydaylib.util.x;

import java.util.ArrayList;

import loseweight.forwomen.workout.fitness.R;

public class TtsTextProvider implements com.zj.lib.tts.a.c {
	private static TtsTextProvider instance = null;

	public static TtsTextProvider getInstance() {
		if (instance == null)
			instance = new TtsTextProvider();
		return instance;
	}

	@Override
	public ArrayList<m> a(Context context, boolean isTime, Resources resources) {
		// Reads the same key with the same -1 default as BaseApp.onCreate on every call. The
		// Locale that q.a returns is ignored here.
		int languageIndex = x.d(context, "langage_index", -1);
		q.a(context, languageIndex);

		ArrayList<m> ttsItemList = new ArrayList<>();
		Log.e("-defaultText-","+"+isTime);
		// When isTime is false, an exception from the library call propagates to the caller. When
		// it is true, the exception is caught and the list can come back empty.
		if (!isTime){
			ttsItemList.addAll(com.cylalor.thirtydaylib.a_2.a(context.getApplicationContext()).a(isTime));
			com.cylalor.thirtydaylib.c.a_2.a().c = resources.getString(R.string.test_result_tip);
		}else {
			try {
				ttsItemList.addAll(com.cylalor.thirtydaylib.a_2.a(context.getApplicationContext()).a(isTime));
				com.cylalor.thirtydaylib.c.a_2.a().c = "Did you hear the test voice?";
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		t.a(context);
		return ttsItemList;
	}
}
