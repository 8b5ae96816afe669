// Stand-in for Google Play services (not served on Maven Central): callback for a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
