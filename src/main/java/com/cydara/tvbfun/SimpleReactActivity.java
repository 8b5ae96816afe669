package com.cydara.tvbfun;

import android.content.Intent;
import android.os.Bundle;

import com.cydara.reactnative.fcm.RNFCMModule;
import com.cydara.reactnative.fcm.RNNotifications;
import com.facebook.react.ReactActivity;

/**
 * The launcher: shows the JS app's main component.
 */
public class SimpleReactActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    // This must match the name the JS bundle registers its root component under, or nothing
    // renders.
    return "tvbfun";
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A tapped notification reaches the running app here (singleTask); its extra goes to JS.
    Bundle extra = intent.getBundleExtra(RNNotifications.NOTIFICATION_EXTRA);
    // Intents without the notification extra, such as a plain relaunch, send nothing to JS.
    if (extra != null) {
      RNFCMModule.getInstance().sendNotificationJSEvent(extra);
    }
  }
}
