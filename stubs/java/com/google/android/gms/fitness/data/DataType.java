// Stand-in for Google Play services' Fit DataType (not served here): a kind of fitness data.
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType();

    private DataType() {
    }
}
