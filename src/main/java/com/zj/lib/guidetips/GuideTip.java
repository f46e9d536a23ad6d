/*
 * Immutable pair of a tip type and its text. isCoachTip classifies a type without needing an
 * instance.
 */
package com.zj.lib.guidetips;

/**
 * One spoken tip of an exercise. Its id is the tip type; type 1 marks a coach tip, spoken in the
 * rest before the exercise, other types are shown while it runs.
 */
public class GuideTip {
    private final int id;
    private final String text;

    public GuideTip(int type, String text) {
        // The constructor's type is stored as the id, so getId returns the type.
        this.id = type;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public static boolean isCoachTip(int type) {
        return type == 1;
    }
}
