/*
 * Passes each received broadcast's extras to the bundle handler rebuilt from stored preferences,
 * which RNFCMModule.handleDirectly writes.
 */
package com.cydara.reactnative.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RNFCMMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        RNNotifications.readFrom(RNNotifications.prefFor(context)).toBundleHandler().handleBundle(context, intent.getExtras());
    }
}
