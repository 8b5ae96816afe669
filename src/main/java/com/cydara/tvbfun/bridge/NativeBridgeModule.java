/*
 * Exposes native helpers to JavaScript as the React Native module "TFNativeBridge", each method
 * reporting through the Promise it is given. Methods report the device ABIs and the template
 * server's port, do RSA encryption through CryptoUtil, and show a password prompt through
 * NativeDialogs. Others read stored legacy data through LegacyAppConfig, LegacyMemberInfo and
 * LegacyProgramStorage; these log failures and resolve null instead of rejecting.
 */
package com.cydara.tvbfun.bridge;

import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.cydara.tvbfun.TFUniverse;
import com.cydara.tvbfun.util.ReactFFI;

import java.security.GeneralSecurityException;

public class NativeBridgeModule extends ReactContextBaseJavaModule {

    private static final String TAG = NativeBridgeModule.class.getName();

    public NativeBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void supportedAbisAndroid(Promise p) {
        String[] supportedAbis;
        // SUPPORTED_ABIS exists from API 21; older devices report only the primary and secondary
        // ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedAbis = Build.SUPPORTED_ABIS;
        } else {
            supportedAbis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
        }
        p.resolve(
                new ReactFFI().asArgument(
                        ReactFFI.stringArrayToJson(supportedAbis)
                )
        );
    }

    @ReactMethod
    public void templateServerPort(Promise p) {
        // The promise stays pending until waitForInstance hands over a TFUniverse instance.
        TFUniverse.waitForInstance(tfUniverse -> {
            p.resolve(tfUniverse.templateServer.getListeningPort());
        });
    }

    @ReactMethod
    public void rsaPubEncryptPkcs1Utf8ToBase64(String derKeyBase64, String plaintext, Promise p) {
        try {
            String result = CryptoUtil.rsaPubEncryptPkcs1Utf8ToBase64(derKeyBase64, plaintext);
            p.resolve(result);
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            // Bad key data, a malformed base64 string or too-long plaintext rejects the promise.
            p.reject(ex);
        }
    }

    @ReactMethod
    public void promptPassword(ReadableMap readableMap, Promise p) {
        // The promise resolves with the typed text on OK and with null on cancel or back press, or
        // when no activity is there to show the prompt.
        if (getCurrentActivity() == null) {
            p.resolve(null);
            return;
        }
        // The callback returns null only to satisfy the Function type; the promise gets the text,
        // or null on cancel.
        NativeDialogs.PasswordPrompt.buildAndShow(
                getCurrentActivity(), NativeDialogs.PasswordPrompt.Labels.from(readableMap),
                result -> {
                    p.resolve(result);
                    return null;
                });
    }

    @ReactMethod
    public void readLegacyAppStorage(Promise p) {
        try {
            WritableMap result = Arguments.createMap();

            LegacyAppConfig config = LegacyAppConfig.load(getReactApplicationContext());
            LegacyMemberInfo memberInfo = LegacyMemberInfo.load(getReactApplicationContext());

            // appConfig is never null because LegacyAppConfig.load always returns an object;
            // memberInfo is null whenever any stored field is missing.
            result.putMap("appConfig", config == null ? null : config.toReactFFI());
            result.putMap("memberInfo", memberInfo == null ? null : memberInfo.toReactFFI());

            p.resolve(result);
        } catch (Throwable ex) {
            Log.w(TAG, "readLegacyAppStorage", ex);
            p.resolve(null);
        }
    }

    @ReactMethod
    public void readLegacyVotingHistory(String token, int programId, Promise p) {
        WritableMap result = null;
        try {
            LegacyProgramStorage programStorage = LegacyProgramStorage.load(
                    getReactApplicationContext(), programId);

            if (programStorage != null) {
                result = programStorage.toReactFFI();
            }
        } catch (Throwable ex) {
            Log.w(TAG, "readLegacyVotingHistory", ex);
        }
        // Resolves null both when no vote was recorded and when reading failed.
        p.resolve(result);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "TFNativeBridge";
    }

}
