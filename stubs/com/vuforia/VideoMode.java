// Stand-in for the Vuforia engine (not served on Maven Central): a camera video mode.
package com.vuforia;

public class VideoMode {
    private final int mWidth;
    private final int mHeight;

    VideoMode(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
