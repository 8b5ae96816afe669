// Stand-in for the Vuforia engine (not served on Maven Central): creates and holds the trackers.
package com.vuforia;

public class TrackerManager {
    private static final TrackerManager INSTANCE = new TrackerManager();

    private ObjectTracker mObjectTracker;

    private TrackerManager() {
    }

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    /** Returns a new tracker, or null when one of this type is already initialised. */
    public synchronized Tracker initTracker(Type type) {
        // Only ObjectTracker exists here; Vuforia also has other tracker types.
        if (type != ObjectTracker.getClassType() || mObjectTracker != null) {
            return null;
        }
        mObjectTracker = new ObjectTracker();
        return mObjectTracker;
    }

    public synchronized Tracker getTracker(Type type) {
        return type == ObjectTracker.getClassType() ? mObjectTracker : null;
    }

    public synchronized boolean deinitTracker(Type type) {
        if (type != ObjectTracker.getClassType() || mObjectTracker == null) {
            return false;
        }
        mObjectTracker.getTargetFinder().deinit();
        mObjectTracker = null;
        return true;
    }
}
