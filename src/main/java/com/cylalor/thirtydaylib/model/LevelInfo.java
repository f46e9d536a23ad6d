/*
 * Public fields with no constructor, so actions stays null until it is assigned.
 */
package com.cylalor.thirtydaylib.model;

import java.util.ArrayList;

/**
 * One day of a plan. An empty action list is a rest day.
 */
public class LevelInfo {
    public String name;
    public ArrayList<ActionItem> actions;
}
