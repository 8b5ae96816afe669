/*
 * Bridges Firebase Cloud Messaging to React Native JavaScript. It registers with FCM and
 * subscribes to a default topic, keeps topic tag sets, emits token refresh and message events,
 * opens the notification settings, and returns the notification bundle that launched the activity
 * as JSON. The constructor stores itself in a static field, so services such as
 * RNInstanceIDListener can reach onTokenRefresh. Default shared preferences tie the methods
 * together: register writes DEFAULT_TOPIC, registerTopic writes the current and previous tag sets,
 * and onTokenRefresh and unregister read them back.
 */
package com.cydara.reactnative.fcm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.annimon.stream.Stream;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class RNFCMModule extends ReactContextBaseJavaModule {
    private static final String TAG = RNFCMModule.class.getName();

    private static final String EVENT_ON_RECEIVE_MESSAGE = "RNGcmManager:onReceiveMessage";
    private static final String EVENT_ON_TOKEN_REFRESH = "RNGcmManager:onTokenRefresh";
    private static final String GCM_SCOPE = "GCM";
    private static final String REACT_MODULE_NAME = "RNGcmManager";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9999;

    /**
     * Holds the most recently constructed module and stays null until the first construction, so
     * callers must check it.
     */
    @Nullable private static RNFCMModule INSTANCE;
    public static @Nullable RNFCMModule getInstance() {
        return INSTANCE;
    }

    public RNFCMModule(ReactApplicationContext reactContext) {
        super(reactContext);
        INSTANCE = this;
    }

    @ReactMethod
    public void register(final String senderID, final String defaultTopic, final Promise promise) {
        // Passes no activity, so an unavailable Play Services only rejects the promise and never
        // shows the resolution dialog.
        if (!checkPlayServices(null)) {
            promise.reject("FCM.register", "NoGooglePlayService");
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // getInstanceId completes asynchronously, and the promise is settled inside the
                // listener, resolved with the token or rejected with "FCM.register".
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {


                                FirebaseApp app = FirebaseApp.getInstance();

                                String token = task.getResult().getToken();

                                Log.e(TAG,"FCM token received=defaultTopic=" + defaultTopic +"==projectid="+app.getOptions().getProjectId());

                                // The subscription's result is not awaited. The topic is saved so
                                // that unregister and onTokenRefresh can find it later.
                                FirebaseMessaging.getInstance().subscribeToTopic(defaultTopic);
                                PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext()).edit().putString(RNNotifications.DEFAULT_TOPIC, defaultTopic).apply();

                                promise.resolve(token);
                            } else {
                                promise.reject("FCM.register", "InstanceID.getToken");
                            }
                        });
            }

        });
    }



    @ReactMethod
    public void handleDirectly(final boolean byBundleField, final String bundleFieldName, final String value) {
        // Either matches bundles by the named field and value, or hands them all to JS. The choice
        // is persisted to the preferences that RNFCMMessageReceiver reads back on each broadcast.
        RNNotifications.IsBundleHandler handler = byBundleField ? new RNNotifications.ByBundleField(value, bundleFieldName) : RNNotifications.DelegateToJs.INSTANCE;
        handler.writeTo(RNNotifications.prefFor(getReactApplicationContext()).edit())
                .apply();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. The error dialog needs both a
     * user-resolvable code and a non-null activity.
     */
    private boolean checkPlayServices(@Nullable final Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getReactApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (apiAvailability.isUserResolvableError(resultCode) && activity != null) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
    }


    //Send messages back to JS
    public void onTokenRefresh(String token) {
        // The event carries only the kind "GCM:tokenRefresh", not the token itself. The token goes
        // to resolveTopics together with the stored tags (an empty set if none were saved) and the
        // default topic (null if register never stored one).
        WritableMap params = Arguments.createMap();
        params.putString("kind", GCM_SCOPE + ":tokenRefresh");
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(EVENT_ON_TOKEN_REFRESH, params);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
        Set<String> tags = pref.getStringSet(RNNotifications.SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS, new HashSet<String>());
        String defaultTopic = pref.getString(RNNotifications.DEFAULT_TOPIC, null);
        RNNotifications.resolveTopics(token, tags.toArray(new String[tags.size()]), defaultTopic);
    }


    /**
     * Emits the text and the bundle converted to a map on EVENT_ON_RECEIVE_MESSAGE.
     */
    public void onMessageReceived(String message,Bundle data) {
        Log.i(TAG, "handleBundle: " + message + "; bundle = " + data);
        WritableMap params = Arguments.createMap();
        params.putString("message",message);
        params.putMap("bundle",Arguments.fromBundle(data));
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(EVENT_ON_RECEIVE_MESSAGE, params);
    }

    @ReactMethod
    public void registerTopic(final ReadableArray tags, final Promise promise) {
        final NotificationManagerCompat notifManager = NotificationManagerCompat.from(getReactApplicationContext());
        // The rejection does not end the method, so the token lookup and tag storage below still
        // run.
        if (!notifManager.areNotificationsEnabled()) {

            if(promise!=null) {
                promise.reject("error", "NOTIFICATION_DISABLED");
            }
        }
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        final String token = task.getResult().getToken();
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
                        Set<String> originalTags = pref.getStringSet(RNNotifications.SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS, new HashSet<String>());
                        // Copies the current tag set to the PRE key before it is overwritten, so
                        // the previous set stays available alongside the new one.
                        pref.edit().putStringSet(RNNotifications.PRE_SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS, originalTags).apply();

                        // The HashSet drops duplicates: tags ["a","b","a"] are stored as
                        // {"a","b"}, while rawTags, duplicates included, goes to registerFCMTopic.
                        final Set<String> newTags = new HashSet<>();
                        final String[] rawTags = RNNotifications.asStringArray(tags);
                        Stream.of(rawTags).forEach(t -> newTags.add(t));

                        // Replaces the stored set entirely rather than merging it with
                        // originalTags.
                        pref.edit().putStringSet(RNNotifications.SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS, newTags).apply();
                        RNNotifications.registerFCMTopic(token,rawTags, pref);
                        promise.resolve("success");
                    } else {
                        promise.reject("error", "failure");
                    }
                });

    }


    @ReactMethod
    public void unregister() {
        // Unsubscribes from the topic stored under the DEFAULT_TOPIC preference key.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getReactApplicationContext());
        FirebaseMessaging.getInstance().unsubscribeFromTopic(pref.getString(RNNotifications.DEFAULT_TOPIC, null));
        // Handling of the previously stored topics is left to RNNotifications, which uses the same
        // preferences.
        RNNotifications.unregisterPreTopic(pref);
    }

    @ReactMethod
    public void showNotificationSetting() {

        final Activity activity = getCurrentActivity();

        // On Lollipop and later opens the app's notification settings using package and uid
        // extras (Android 8 reads the package from EXTRA_APP_PACKAGE); KitKat falls back to the
        // app details screen; older versions do nothing. Without an activity nothing is opened.
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            activity.startActivity(intent);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);

        }

    }





    /**
     * Resolves with the JSON string of the NOTIFICATION_EXTRA bundle from the intent that started
     * the current activity. If convertJSON fails, the promise resolves with null. With no activity
     * or no extra, it rejects with "error"/"failure".
     */
    @ReactMethod
    public void getInitialNotification(final Promise promise) {
        Activity activity = getCurrentActivity();
        // Without a current Activity there is no initial notification, as when it has no extra.
        Bundle bundle = activity != null ? activity.getIntent().getBundleExtra(RNNotifications.NOTIFICATION_EXTRA) : null;
        if (bundle != null) {
            promise.resolve(convertJSON(bundle));
        }  else {
            promise.reject("error", "failure");
        }
    }

     /**
      * Returns null instead of throwing when a value cannot be put into the JSON object.
      */
     static String convertJSON(final Bundle extras) {
        try {

            JSONObject json = convertJSONObject(extras);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Recurses into nested bundles, so {a:1, b:Bundle{c:"x"}} becomes {"a":1,"b":{"c":"x"}}. On
     * KitKat and later, JSONObject.wrap turns arrays and collections into JSON arrays. Earlier
     * versions put each raw value as it is.
     */
    private static JSONObject convertJSONObject(final Bundle extras) throws JSONException {
        final JSONObject json = new JSONObject();

        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Bundle) {
                json.put(key, convertJSONObject((Bundle) value));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json.put(key, JSONObject.wrap(value));
            } else {
                json.put(key, value);
            }
        }
        return json;
    }

    /**
     * Emits a JSON string, not a map, on "onReceiveNotification" through the device event emitter,
     * unlike the other events, which use RCTNativeAppEventEmitter.
     */
    public void sendNotificationJSEvent(Bundle bundle)
    {

        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onReceiveNotification",  convertJSON(bundle));
    }

    @Override
    public String getName() {
        return REACT_MODULE_NAME;
    }
}
