/*
 * Plain Serializable record with public fields and no constructor, so every field starts at 0,
 * false or null until it is assigned.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

/**
 * One exercise of the catalogue. A unit of "s" means the step time is in seconds, anything else
 * counts reps; speed is the frame interval in ms.
 */
public class ActionInfo implements Serializable {
    public int id;
    public String name;
    public String imagePath;
    public String unit;
    public boolean alternation;
    public int speed;
}
