// Stand-in for Google Play services' Fit DataType (not served here): a kind of fitness data and its field.
package com.google.android.gms.fitness.data;

public final class DataType {
    /** TYPE_CALORIES_EXPENDED */
    public static final DataType g = new DataType("com.google.calories.expended", Field.x);
    public final String name;
    public final Field field;

    private DataType(String name, Field field) {
        this.name = name;
        this.field = field;
    }
}
