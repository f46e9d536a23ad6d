// Stand-in for Google Play services' ResultCallback (the Play services client is replaced as a whole, see README): receives a pending call's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
