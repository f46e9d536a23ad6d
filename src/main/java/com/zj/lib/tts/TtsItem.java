package com.zj.lib.tts;

/**
 * Data holder class
 * Holds a text and the mode it is played in
 */
public class TtsItem implements Comparable {

    /**
     * Throws ClassCastException for anything that is not a TtsItem.
     */
    public int compareTo(Object other) {
        return compareText((TtsItem) other);
    }

    public int getMode() {
        return mode;
    }

    public String getText() {
        return text;
    }

    private final String text;
    private final int mode;

    public TtsItem(String text) {
        this(text, 0);
    }

    public TtsItem(String text, int mode) {
        this.text = text;
        this.mode = mode;
    }

    /**
     * Compare text ignore case
     */
    public int compareText(TtsItem other) {
        return this.text.compareToIgnoreCase(other.text);
    }

    /**
     * Compare only text ignoring the interpretation mode
     */
    @Override
    public boolean equals(Object other) {
        // equals, hashCode and compareTo all ignore case and mode, so "Go" in mode 0 equals "go"
        // in mode 1. Text must be non-null.
        return other != null
                && other instanceof TtsItem
                && compareText((TtsItem) other) == 0;
    }

    @Override
    public int hashCode() {
        return text.toLowerCase().hashCode();
    }
}
