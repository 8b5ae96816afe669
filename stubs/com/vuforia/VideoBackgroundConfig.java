// Stand-in for the Vuforia engine (not served on Maven Central): video background settings.
package com.vuforia;

public class VideoBackgroundConfig {
    private boolean mEnabled;
    private Vec2I mPosition;
    private Vec2I mSize;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setPosition(Vec2I position) {
        mPosition = position;
    }

    public void setSize(Vec2I size) {
        mSize = size;
    }
}
