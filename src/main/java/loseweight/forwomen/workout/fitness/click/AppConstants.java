/*
 * Global settings and key tables shared across the app.
 */
package loseweight.forwomen.workout.fitness.click;

public class AppConstants {
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.eyefilter.nightmode.bluelightfilter&referrer=utm_source%3D30days1%26utm_medium%3Dtext1";

    /**
     * Mutable statics shared by all readers; changes last until the process ends.
     */
    public static boolean soundEnabled = true;

    public static boolean vibrateEnabled = false;


    /**
     * The arrays are final, but their elements can still be changed.
     */
    public final static String[] bodyPartKeys = new String[]{"body", "butt", "abs", "arm", "leg"};
    public final static String[] levelKeys = new String[]{"beginner1", "intermediate1", "advanced1", "beginner2", "intermediate2", "advanced2"};

}
