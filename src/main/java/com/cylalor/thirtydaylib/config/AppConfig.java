/*
 * Plain static fields shared by the whole process, so a write is seen by every later reader.
 */
package com.cylalor.thirtydaylib.config;

/**
 * Debug and feature switches of the library, off by default.
 */
public class AppConfig {
    public static boolean debugEnabled = false;
    public static boolean showRestButton = false;
    public static boolean forceCoachTip = false;
}
