/*
 * Wraps a value weakly; get yields null after the collector clears it.
 */
package com.cydara.vuforia.util;

import java.lang.ref.WeakReference;

/**
 * Weak holder of object
 */
public class WeakHolder<A> implements Holder<A> {
    private WeakReference<A> ref;

    public WeakHolder(A value) {
        set(value);
    }

    public void set(A value) {
        // Each set replaces the whole reference object.
        ref = new WeakReference<>(value);
    }

    @Override
    public A get() {
        return ref.get();
    }
}
