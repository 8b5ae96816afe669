/*
 * On each new FCM token, forwards it to the live RNFCMModule so JavaScript hears of the refresh
 * and topics are resolved again. When no module has been constructed yet, it only logs a warning.
 */
package com.cydara.reactnative.fcm;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

public class RNInstanceIDListener extends FirebaseMessagingService {
    private static final String TAG = RNInstanceIDListener.class.getName();

    @Override
    public void onNewToken(@NonNull String token) {
        RNFCMModule module = RNFCMModule.getInstance();
        if (module != null) {
            module.onTokenRefresh(token);
        } else {
            Log.w(TAG, "Failed to notify JS of GCM token refresh since our React activity has been killed.");
        }
    }
}
