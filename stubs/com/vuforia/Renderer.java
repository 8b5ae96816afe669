// Stand-in for the Vuforia engine (not served on Maven Central): the renderer. There is no video
// to draw, so drawing does nothing.
package com.vuforia;

public class Renderer {
    private static final Renderer INSTANCE = new Renderer();

    private VideoBackgroundConfig mConfig;

    private Renderer() {
    }

    public static Renderer getInstance() {
        return INSTANCE;
    }

    public synchronized void setVideoBackgroundConfig(VideoBackgroundConfig config) {
        mConfig = config;
    }

    public void begin() {
    }

    public void drawVideoBackground() {
    }

    public void end() {
    }
}
