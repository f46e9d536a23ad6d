// Stand-in for Google Play services' Fit Field (not served here): a named value of a data point.
package com.google.android.gms.fitness.data;

public final class Field {
    /** FIELD_CALORIES */
    public static final Field x = new Field();

    private Field() {
    }
}
