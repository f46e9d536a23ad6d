/*
 * Holds only the type number given to the constructor; no other value is rejected.
 */
package com.cylalor.thirtydaylib.event;

/**
 * Posted on EventBus when an ad of the given kind has loaded: 1 the report's native ad, 2 the
 * result page's.
 */
public class ProgressEvent {
    public int type;

    public ProgressEvent(int type) {
        this.type = type;
    }
}
