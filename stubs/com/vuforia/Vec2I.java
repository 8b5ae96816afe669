// Stand-in for the Vuforia engine (not served on Maven Central): a pair of ints.
package com.vuforia;

public class Vec2I {
    private final int mX;
    private final int mY;

    public Vec2I(int x, int y) {
        mX = x;
        mY = y;
    }
}
