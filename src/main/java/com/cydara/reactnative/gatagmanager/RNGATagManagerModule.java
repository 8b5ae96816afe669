/*
 * React Native bridge module, exposed to JS as "RNGATagManager", that loads a Google Tag Manager
 * container and pushes key-value maps into its data layer. initializeContainer has to succeed
 * before push can work: it resolves an optional raw resource to use as the default container,
 * loads the container, and stores the holder in containerHolder, which push checks first. Its
 * promise is settled only once, by whichever comes first: a refreshed container or a timer. The
 * loggingOn flag controls whether info messages are written.
 */
package com.cydara.reactnative.gatagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class RNGATagManagerModule extends ReactContextBaseJavaModule  {
    /**
     * If the container has not loaded within this time, onResult is called with a non-success
     * status, which rejects the promise. A refresh that brings no container within this time
     * after the load lets the promise resolve with the container already loaded.
     */
    private static final long kContainerOpenTimeoutMs = 2000;

    /**
     * Set from JS; only info() and push's extra logging check it, while error logs are written
     * whatever its value.
     */
    private boolean loggingOn = false;

    /**
     * Set on the first successful load and again on each refresh; it stays null until then, so
     * push rejects until initializeContainer has succeeded.
     */
    private ContainerHolder containerHolder;

    /**
     * Looks up the TagManager on every call instead of keeping a reference to it.
     */
    private TagManager tm() {
        return TagManager.getInstance(getReactApplicationContext());
    }

    @ReactMethod
    public void enableLogging(boolean on) {
        this.loggingOn = on;
    }

    private final static String TAG = RNGATagManagerModule.class.getSimpleName();

    public RNGATagManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNGATagManager";
    }

    private void info(String msg) {
        if (loggingOn) {
            Log.i(TAG, msg);
        }
    }

    @ReactMethod
    public void initializeContainer(String containerId, @Nullable String rawFileName, final Promise jsResult) {
        // 0 means there is no default container file; a name that does not resolve rejects at once
        // instead of loading without a default.
        int rawFileId = 0;
        if (rawFileName == null) {
            rawFileId = 0;
        } else {
            final Context context = this.getReactApplicationContext();
            final Resources res = context.getResources();
            rawFileId = res.getIdentifier(rawFileName, "raw", context.getPackageName());
            if (rawFileId == 0) {
                jsResult.reject("res.getId", "No such resource: " + rawFileName);
                return;
            }
        }

        final PendingResult<ContainerHolder> pendingResult =
                tm().loadContainerPreferNonDefault(containerId, rawFileId);

        pendingResult.setResultCallback(new ResultCallback<ContainerHolder>() {

            @Override
            public void onResult(@NonNull ContainerHolder cHolder) {
                final Status status = cHolder.getStatus();
                if (!status.isSuccess()) {
                    Log.e(TAG, "Failed to load GTM container.");
                    jsResult.reject("GTM.initializeContainer", "status.code = "+status.getStatusCode());

                    return;
                } else {
                    // The holder that was loaded may be a saved or default one, so a network
                    // refresh is asked for; JS is answered once a container becomes available,
                    // or after the timeout if the refresh brings none (offline or throttled).
                    cHolder.refresh();
                }

                // The box makes sure the promise is settled at most once: the listener and the
                // timer both take it with getAndSet(null), and only the one that gets the non-null
                // value resolves it.
                final AtomicReference<Promise> jsResultBox = new AtomicReference<>(jsResult);

                info("GTM.onResult: Got a possibly non-fresh container.");
                holdReferenceToContainer(cHolder);
                // The listener can fire on later refreshes too; once the promise has been taken,
                // those calls only update the held container.
                cHolder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                    @Override
                    public void onContainerAvailable(ContainerHolder _cHolder, String _version) {
                        holdReferenceToContainer(_cHolder);
                        info("GTM.onAvailable: container refreshed, version = " + _version);
                        Promise jsResult = jsResultBox.getAndSet(null);
                        if (jsResult != null) {
                            info("GTM.onAvailable: tell JS.");
                            jsResult.resolve(null);
                        }
                    }
                });
                // Example: if a refresh arrives at 500 ms, the listener resolves the promise and
                // this timer finds null at 2000 ms; if no refresh arrives, the timer resolves the
                // promise at 2000 ms.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Promise pending = jsResultBox.getAndSet(null);
                    if (pending != null) {
                        pending.resolve(null);
                    }
                }, kContainerOpenTimeoutMs);
            }
        }, kContainerOpenTimeoutMs, TimeUnit.MILLISECONDS);
    }

    @ReactMethod
    public void push(final ReadableMap jsKVs,
                     boolean dispatchNow,
                     final Promise jsResult) {
        if (containerHolder == null) {
            jsResult.reject("GTM.push", "No container available");
            return;
        }

        final Map<String, Object> kvs = fromJSMap(jsKVs);
        if (loggingOn) {
            info("GTM.push, kvs = " + new JSONObject(kvs));
            info("GTM.push, dispatchNow = " + dispatchNow);
        }

        // With dispatchNow, TagManager is asked to dispatch at once instead of waiting for its own
        // schedule; either way, JS is resolved right after the push.
        tm().getDataLayer().push(kvs);
        if (dispatchNow) {
            tm().dispatch();
        }
        jsResult.resolve(null);
    }

    private Map<String, Object> fromJSMap(final ReadableMap jsMap) {
        // Each value keeps its JS type: string, number, boolean, nested map or array.
        return jsMap.toHashMap();
    }

    /**
     * Protected, so a subclass can change how the current holder is kept; both the first load and
     * every refresh pass through here.
     */
    protected void holdReferenceToContainer(ContainerHolder _cHolder) {
        this.containerHolder = _cHolder;
    }

}
