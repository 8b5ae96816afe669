// Stand-in for the Vuforia engine (not served on Maven Central): the object tracker, owning one
// cloud target finder.
package com.vuforia;

public class ObjectTracker extends Tracker {
    private static final Type CLASS_TYPE = new Type("ObjectTracker");

    private final TargetFinder mFinder = new TargetFinder();
    private volatile boolean mStarted;

    ObjectTracker() {
    }

    public static Type getClassType() {
        return CLASS_TYPE;
    }

    public boolean start() {
        mStarted = true;
        return true;
    }

    public void stop() {
        mStarted = false;
    }

    public TargetFinder getTargetFinder() {
        return mFinder;
    }
}
