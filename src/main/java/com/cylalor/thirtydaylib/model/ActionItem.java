/*
 * Serializable pair of public ints; both start at 0 until they are assigned.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

/**
 * One step of a workout day: the exercise id and its reps, or seconds when the exercise unit is
 * "s".
 */
public class ActionItem implements Serializable {
    public int actionId;
    public int time;
}
