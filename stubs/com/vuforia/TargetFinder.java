// Stand-in for the Vuforia engine (not served on Maven Central): the cloud target finder. It
// matches what the camera sees (see CameraDevice.putInFrontOfCamera) and needs the network.
package com.vuforia;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TargetFinder {
    public static final int INIT_DEFAULT = 0;
    public static final int INIT_RUNNING = 1;
    public static final int INIT_SUCCESS = 2;
    public static final int INIT_ERROR_NO_NETWORK_CONNECTION = -1;
    public static final int INIT_ERROR_SERVICE_NOT_AVAILABLE = -2;

    public static final int UPDATE_NO_MATCH = 0;
    public static final int UPDATE_NO_REQUEST = 1;
    public static final int UPDATE_RESULTS_AVAILABLE = 2;
    public static final int UPDATE_ERROR_AUTHORIZATION_FAILED = -1;
    public static final int UPDATE_ERROR_PROJECT_SUSPENDED = -2;
    public static final int UPDATE_ERROR_NO_NETWORK_CONNECTION = -3;
    public static final int UPDATE_ERROR_SERVICE_NOT_AVAILABLE = -4;
    public static final int UPDATE_ERROR_BAD_FRAME_QUALITY = -5;
    public static final int UPDATE_ERROR_UPDATE_SDK = -6;
    public static final int UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE = -7;
    public static final int UPDATE_ERROR_REQUEST_TIMEOUT = -8;

    private int mInitState = INIT_DEFAULT;
    private boolean mRecognizing;
    private TargetSearchResult mResult;

    TargetFinder() {
    }

    public synchronized boolean startInit(String accessKey, String secretKey) {
        if (accessKey == null || accessKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            return false;
        }
        // Succeeds at once for any two non-empty keys without checking them with the cloud service
        // as Vuforia does, so waitUntilInitFinished has nothing to wait for.
        mInitState = INIT_SUCCESS;
        return true;
    }

    public void waitUntilInitFinished() {
    }

    public synchronized int getInitState() {
        return mInitState;
    }

    public synchronized void deinit() {
        mInitState = INIT_DEFAULT;
        mRecognizing = false;
        mResult = null;
    }

    public synchronized boolean startRecognition() {
        mRecognizing = mInitState == INIT_SUCCESS;
        return mRecognizing;
    }

    public synchronized boolean stop() {
        mRecognizing = false;
        return true;
    }

    public synchronized void clearTrackables() {
        mResult = null;
    }

    public synchronized int updateSearchResults() {
        mResult = null;
        if (!mRecognizing) {
            return UPDATE_NO_REQUEST;
        }
        CameraDevice camera = CameraDevice.getInstance();
        if (!camera.isStarted()) {
            return UPDATE_ERROR_BAD_FRAME_QUALITY;
        }
        if (!hasNetwork()) {
            return UPDATE_ERROR_NO_NETWORK_CONNECTION;
        }
        // The match is whatever putInFrontOfCamera set rather than a search of a cloud database,
        // so there is at most one result.
        mResult = camera.targetInView();
        return mResult != null ? UPDATE_RESULTS_AVAILABLE : UPDATE_NO_MATCH;
    }

    public synchronized int getResultCount() {
        return mResult != null ? 1 : 0;
    }

    public synchronized TargetSearchResult getResult(int i) {
        if (mResult == null || i != 0) {
            throw new IndexOutOfBoundsException("no result " + i);
        }
        return mResult;
    }

    @SuppressWarnings("deprecation")
    private static boolean hasNetwork() {
        Activity activity = Vuforia.getActivity();
        if (activity == null) {
            return false;
        }
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }
}
