// Stand-in for the Google Play services Tasks API (not served on Maven Central): an already
// completed task holding either a result or an exception.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** Returns the result; throws an unchecked exception wrapping the failure if the task failed. */
    public T getResult() {
        if (exception != null) {
            // The real Task throws RuntimeExecutionException here, so callers that catch that type
            // miss this.
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    /** Calls the listener on the main thread, as the real task does. */
    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
