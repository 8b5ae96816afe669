// Stand-in for React Native's runtime: makes the maps and arrays that cross to JS.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;

public class Arguments {
    /**
     * These are Java-only collections here, where React Native's createMap and createArray return
     * natively backed ones.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    /** Any Java array, int[] and String[] included. */
    public static WritableArray fromArray(Object array) {
        JavaOnlyArray result = new JavaOnlyArray();
        for (int i = 0; i < Array.getLength(array); i++) {
            result.add(Array.get(array, i));
        }
        return result;
    }

    public static WritableMap fromBundle(Bundle bundle) {
        JavaOnlyMap result = new JavaOnlyMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                value = fromBundle((Bundle) value);
            } else if (value != null && value.getClass().isArray()) {
                value = fromArray(value);
            }
            result.put(key, value);
        }
        return result;
    }
}
