/*
 * A single public int with no range check; it starts at 0.
 */
package com.cylalor.thirtydaylib.model;

/**
 * Saved progress of one plan day, 0 to 100 percent.
 */
public class DayInfo {
    public int progress;
}
