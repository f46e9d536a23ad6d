/*
 * Keeps three Typeface objects in a process-wide singleton so each is created once and then
 * reused: a countdown font from assets, the system sans-serif, and a medium-weight sans-serif that
 * falls back to the default face. getInstance is synchronized but the getters are not. Two threads
 * making a first call together may each create a face, and the later write is the one kept.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    private Typeface mediumTypeface;

    private Typeface countdownTypeface;
    private Typeface sansSerifTypeface;

    private static FontManager instance;

    private FontManager() {

    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public Typeface getCountdownTypeface(Context context) {
        if (countdownTypeface == null) {
            // Only the first caller's context is used. Later calls return the cached face whatever
            // context they pass.
            countdownTypeface = Typeface.createFromAsset(context.getAssets(),
                    "td_fonts/countdown.ttf");
        }
        return countdownTypeface;
    }

    public Typeface getSansSerifTypeface(Context context) {
        if (sansSerifTypeface == null) {
            sansSerifTypeface = Typeface.SANS_SERIF;
        }
        return sansSerifTypeface;
    }

    public Typeface getMediumTypeface(){

        if (mediumTypeface == null) {
            try{
                // If creating the named family throws, the catch stores Typeface.DEFAULT, so this
                // getter still returns a face instead of failing.
                mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
                mediumTypeface = Typeface.DEFAULT;
            }

        }
        return mediumTypeface;

    }

}
