// Stand-in for the Vuforia engine (not served on Maven Central): one cloud recognition result.
package com.vuforia;

public class TargetSearchResult {
    private final String mTargetName;
    private final int mTrackingRating;

    public TargetSearchResult(String targetName, int trackingRating) {
        mTargetName = targetName;
        mTrackingRating = trackingRating;
    }

    public String getTargetName() {
        return mTargetName;
    }

    public int getTrackingRating() {
        return mTrackingRating;
    }
}
