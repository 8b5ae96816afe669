// Stand-in for Fresco (its served poms don't resolve): a reference to a value, given up by close.
package com.facebook.common.references;

public final class CloseableReference<T> {
    private T mValue;

    private CloseableReference(T value) {
        mValue = value;
    }

    /**
     * Fresco returns null for null.
     */
    public static <T> CloseableReference<T> of(T value) {
        return new CloseableReference<>(value);
    }

    /** The value, or null once closed. */
    public synchronized T get() {
        return mValue;
    }

    public synchronized void close() {
        mValue = null;
    }
}
