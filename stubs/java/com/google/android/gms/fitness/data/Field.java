// Stand-in for Google Play services' Fit Field (not served here): a named value of a data point.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_CALORIES = new Field();

    private Field() {
    }
}
