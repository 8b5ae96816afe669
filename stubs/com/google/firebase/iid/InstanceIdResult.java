// Stand-in for Firebase Instance ID (not served on Maven Central): result carrying the token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
