/*
 * Lazily created single shared instance holding mutable runtime state, such as sound, voice and
 * text-to-speech test flags and a map of action lists keyed by integer; callers read and write the
 * public fields directly.
 */
package com.cylalor.thirtydaylib.data;

import com.cylalor.thirtydaylib.model.ActionList;

import java.util.HashMap;

public class Settings {
    private static Settings instance;

    public long startTime = 0;
    public boolean isTtsTested = false;
    public String testVoiceText = "Did you hear the test voice?";
    public boolean isSoundOn = false;
    public boolean isVoiceOn = false;
    public boolean isFirstRun = true;

    public HashMap<Integer, ActionList> actionImageUris = new HashMap<>();

    public static Settings getInstance() {
        if(instance == null) {
            instance = new Settings();
        }
        return instance;
    }
}
