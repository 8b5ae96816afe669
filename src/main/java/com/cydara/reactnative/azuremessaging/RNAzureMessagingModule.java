/*
 * Registers the device with an Azure Notification Hub for JavaScript callers, and later
 * unregisters it. Registration runs on a background thread. It converts the tag array, registers
 * the token and then saves the hub name and connection string in default shared preferences.
 * unregisterAzure reads those two values back, so it only acts once a registration has completed
 * and stored them.
 */
package com.cydara.reactnative.azuremessaging;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.cydara.reactnative.fcm.RNNotifications;

public class RNAzureMessagingModule extends ReactContextBaseJavaModule {
  /**
   * Preference keys that link the two methods: registration writes them and unregisterAzure reads
   * them.
   */
  public static final String HUB_NAME = "hubName";
  public static final String CONN = "connEndpoint";

  public RNAzureMessagingModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNAzureMessagingManager";
  }

  //Register
  @ReactMethod
  public void registerNativeWithDeviceToken(final String registrationToken, final String conn, final String hubName, final ReadableArray tags, final Promise promise) {
    // Keeps the blocking hub registration off the calling thread, and the promise is settled from
    // that background thread.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        try {
          final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
          final NotificationHub hub =  new NotificationHub(hubName, conn, getReactApplicationContext());
          String[] startTags = RNNotifications.asStringArray(tags);
          hub.register(registrationToken, startTags);
          // Values are saved only after register returns without throwing, so a failed attempt
          // leaves any earlier hub name and connection string in place.
          sharedPreferences.edit().putString(HUB_NAME, hubName).apply();
          sharedPreferences.edit().putString(CONN, conn).apply();
          promise.resolve(null);
        } catch (Exception e) {
          // Any exception, including one from tag conversion or hub construction, rejects with the
          // code "hub.register".
          promise.reject("hub.register", e);
        }
      }
    });
  }

  /**
   * Runs on the calling thread, and JavaScript gets no result: failures are only printed.
   */
  @ReactMethod
  public void unregisterAzure() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
    String hubName = sharedPreferences.getString(HUB_NAME, null);
    String conn = sharedPreferences.getString(CONN, null);
    // With either key missing, as before any successful registration, nothing is unregistered.
    if (hubName != null && conn != null) {
      try {
        final NotificationHub hub =  new NotificationHub(hubName, conn, getReactApplicationContext());
        hub.unregister();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
