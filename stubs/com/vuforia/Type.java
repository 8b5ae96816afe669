// Stand-in for the Vuforia engine (not served on Maven Central): identifies a tracker type.
package com.vuforia;

public final class Type {
    private final String mName;

    Type(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
