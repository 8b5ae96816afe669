// Stand-in for the Vuforia engine (not served on Maven Central): the camera. There is no real
// camera; what it sees is set with putInFrontOfCamera.
package com.vuforia;

import javax.annotation.Nullable;

public class CameraDevice {
    public static final class MODE {
        public static final int MODE_DEFAULT = -1;
        public static final int MODE_OPTIMIZE_SPEED = -2;
        public static final int MODE_OPTIMIZE_QUALITY = -3;
    }

    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_NORMAL = 0;
        public static final int FOCUS_MODE_TRIGGERAUTO = 1;
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
        public static final int FOCUS_MODE_INFINITY = 3;
        public static final int FOCUS_MODE_MACRO = 4;
    }

    private static final CameraDevice INSTANCE = new CameraDevice();

    private boolean mInitialized;
    private boolean mStarted;
    private TargetSearchResult mTargetInView;

    private CameraDevice() {
    }

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(int camera) {
        // Always succeeds and ignores which camera is asked for, whereas Vuforia opens the device
        // camera and can fail.
        mInitialized = true;
        return true;
    }

    public synchronized boolean deinit() {
        mStarted = false;
        mInitialized = false;
        return true;
    }

    public boolean selectVideoMode(int mode) {
        return true;
    }

    public VideoMode getVideoMode(int mode) {
        // Gives a fixed 1280x720 for every mode, whereas Vuforia reports the camera's real size
        // for the chosen mode.
        return new VideoMode(1280, 720);
    }

    public synchronized boolean start() {
        if (!mInitialized) {
            return false;
        }
        mStarted = true;
        return true;
    }

    public synchronized boolean stop() {
        mStarted = false;
        return true;
    }

    public boolean setFocusMode(int focusMode) {
        return true;
    }

    /** For tests and tries only: sets what the camera sees (null = nothing). */
    public static void putInFrontOfCamera(@Nullable TargetSearchResult target) {
        synchronized (INSTANCE) {
            INSTANCE.mTargetInView = target;
        }
    }

    synchronized boolean isStarted() {
        return mStarted;
    }

    synchronized TargetSearchResult targetInView() {
        return mTargetInView;
    }
}
