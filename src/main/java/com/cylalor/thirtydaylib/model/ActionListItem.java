/*
 * Immutable value whose path and duration are fixed by the constructor and only read back through
 * the getters, so one instance can be shared between players.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

/**
 * One animation frame: an asset image path and how long it is shown, in ms.
 */
public class ActionListItem implements Serializable {
    private final String imagePath;
    private final int duration;

    public ActionListItem(String imagePath, int duration) {
        this.imagePath = imagePath;
        this.duration = duration;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getDuration() {
        return duration;
    }
}
