// Stand-in for Google Play services' PendingResult (the Play services client is replaced as a whole, see README): holds a finished call's result and delivers it on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }

    /**
     * The held result is returned at once and the timeout is ignored.
     */
    public R await(long time, TimeUnit unit) {
        return result;
    }
}
