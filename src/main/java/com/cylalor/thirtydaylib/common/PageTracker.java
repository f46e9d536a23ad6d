/*
 * Lazily created singleton whose public currentPage starts as an empty string rather than null and
 * can be written by any caller.
 */
package com.cylalor.thirtydaylib.common;

/**
 * Remembers the screen shown last.
 */
public class PageTracker {
    private static PageTracker instance;
    public String currentPage = "";

    public static synchronized PageTracker getInstance() {
        if (instance == null) {
            instance = new PageTracker();
        }
        return instance;
    }
}
