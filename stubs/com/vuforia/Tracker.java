// Stand-in for the Vuforia engine (not served on Maven Central): base class of the trackers.
package com.vuforia;

public class Tracker {
    Tracker() {
    }
}
