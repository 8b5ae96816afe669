// Stand-in for React Native's runtime: the one ReadableArray/WritableArray, backed by an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * This stub is itself an ArrayList, while React Native's JavaOnlyArray wraps a private list.
 */
public class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
    @Override
    public String getString(int index) {
        return (String) get(index);
    }

    @Override
    public void pushNull() {
        add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        add(value);
    }

    @Override
    public void pushDouble(double value) {
        add(value);
    }

    @Override
    public void pushInt(int value) {
        add(value);
    }

    @Override
    public void pushString(String value) {
        add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        add(map);
    }
}
