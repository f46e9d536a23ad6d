// Stand-in for Google Play services' Fit DataType (not served here): a kind of fitness data.
package com.google.android.gms.fitness.data;

public final class DataType {
    /** TYPE_CALORIES_EXPENDED */
    public static final DataType g = new DataType();

    private DataType() {
    }
}
