// Stand-in for React Native's runtime: stands for JS's promise and keeps what it was settled with.
// As in JS, only the first settlement counts.
package com.facebook.react.bridge;

import android.util.Log;

public class PromiseImpl implements Promise {
    public volatile boolean settled, rejected;
    public volatile Object value;
    public volatile String code, message;
    public volatile Throwable error;

    @Override
    public void resolve(Object value) {
        settle(false, value, null, null, null);
    }

    @Override
    public void reject(String code, String message) {
        settle(true, null, code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        settle(true, null, code, throwable.getMessage(), throwable);
    }

    @Override
    public void reject(Throwable throwable) {
        // React Native's reject gives a default code when none is passed; here code stays null and
        // toString shows null.
        settle(true, null, null, throwable.getMessage(), throwable);
    }

    private synchronized void settle(boolean rejected, Object value, String code, String message, Throwable error) {
        if (settled) {
            return;
        }
        this.rejected = rejected;
        this.value = value;
        this.code = code;
        this.message = message;
        this.error = error;
        settled = true;
        Log.i("ReactNativeJS", toString());
    }

    @Override
    public String toString() {
        return !settled ? "pending" : rejected ? "rejected " + code + ": " + message : "resolved " + value;
    }
}
