// Stand-in for Firebase (not served on Maven Central): app options; this app has no
// google-services configuration, so there is no project id.
package com.google.firebase;

public final class FirebaseOptions {
    FirebaseOptions() {
    }

    public String getProjectId() {
        return null;
    }
}
