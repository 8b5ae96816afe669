/*
 * Converts org.json trees into React Native bridge maps and arrays. It walks each object's keys or
 * each array's indices and copies every value with a type-specific setter, recursing into nested
 * objects and arrays. The map and array instances come from one ObjectModelProvider; the
 * no-argument constructor uses Arguments. A static helper also builds a JSONArray from a String
 * array.
 */
package com.cydara.tvbfun.util;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactFFI {
    /**
     * Default factory backed by Arguments, shared by every instance made with the no-argument
     * constructor.
     */
    private static ObjectModelProvider kDefaultModelProvider = new ObjectModelProvider() {
        @Override
        public WritableArray createArray() {
            return Arguments.createArray();
        }

        @Override
        public WritableMap createMap() {
            return Arguments.createMap();
        }
    };

    public ReactFFI() {
        this(kDefaultModelProvider);
    }

    public ReactFFI(ObjectModelProvider oProvider) {
        this.provider = oProvider;
    }

    public interface ObjectModelProvider {
        WritableArray createArray();
        WritableMap createMap();
    }

    private final ObjectModelProvider provider;

    public static JSONArray stringArrayToJson(String[] v) {
        JSONArray ret = new JSONArray();
        for (String s : v) {
            ret.put(s);
        }
        return ret;
    }

    public WritableMap asArgument(JSONObject json) {
        WritableMap dest = provider.createMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value;
            try {
                // The key came from keys() of this same object, so get finds it; the checked
                // exception is turned into an unchecked one.
                value = json.get(key);
            } catch (JSONException ex) {
                throw new RuntimeException("Shouldn't happen");
            }
            putJSONElement(key, value, dest);
        }
        return dest;
    }

    public WritableArray asArgument(JSONArray json) {
        WritableArray dest = provider.createArray();
        // The length is read once; the array is not changed during the loop.
        int sz = json.length();
        for (int i = 0; i < sz; ++i) {
            Object value;
            try {
                value = json.get(i);
            } catch (JSONException ex) {
                throw new RuntimeException("Shouldn't happen");
            }
            pushJSONElement(value, dest);
        }
        return dest;
    }


    /**
     * Maps each JSON type to one setter, checked in order. A Long goes in as a double, so
     * 5000000000L becomes 5.0E9. JSONObject.NULL becomes an explicit null entry, and any other
     * type throws.
     */
    void putJSONElement(String key, Object value, WritableMap dest) {
        if (value instanceof Integer) {
            dest.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            dest.putDouble(key, (Long) value);
        } else if (value instanceof Double) {
            dest.putDouble(key, (Double) value);
        } else if (value instanceof String) {
            dest.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            dest.putBoolean(key, (Boolean) value);
        } else if (value instanceof JSONObject) {
            dest.putMap(key, asArgument((JSONObject) value));
        } else if (value instanceof JSONArray) {
            dest.putArray(key, asArgument((JSONArray) value));
        } else if (value == JSONObject.NULL) {
            dest.putNull(key);
        } else {
            throw new RuntimeException("Unknown JSON value: " + value);
        }
    }

    /**
     * Same mapping as putJSONElement, but appends to the array in order, so element positions are
     * kept.
     */
    void pushJSONElement(Object value, WritableArray dest) {
        if (value instanceof Integer) {
            dest.pushInt((Integer) value);
        } else if (value instanceof Long) {
            dest.pushDouble((Long) value);
        } else if (value instanceof Double) {
            dest.pushDouble((Double) value);
        } else if (value instanceof String) {
            dest.pushString((String) value);
        } else if (value instanceof Boolean) {
            dest.pushBoolean((Boolean) value);
        } else if (value instanceof JSONObject) {
            dest.pushMap(asArgument((JSONObject) value));
        } else if (value instanceof JSONArray) {
            dest.pushArray(asArgument((JSONArray) value));
        } else if (value == JSONObject.NULL) {
            dest.pushNull();
        } else {
            throw new RuntimeException("Unknown JSON value: " + value);
        }
    }
}
