// Stand-in for Google Play services (not served on Maven Central): a result that is already
// known and is delivered to the callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** The result is already available, so the wait time is never reached. */
    public void setResultCallback(final ResultCallback<R> callback, long maxWaitTime, TimeUnit unit) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
