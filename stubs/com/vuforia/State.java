// Stand-in for the Vuforia engine (not served on Maven Central): the state of one frame.
package com.vuforia;

public class State {
    public State() {
    }
}
