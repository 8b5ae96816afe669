// Stand-in for React Native's runtime (a host program that cannot run on a JVM). Calls to JS modules
// are handed to Android's log under the tag ReactNativeJS, where the JS side would receive them.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nullable;

public class ReactContext extends ContextWrapper {
    private final Set<LifecycleEventListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<String, NativeModule> nativeModules = new ConcurrentHashMap<>();
    @Nullable private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                (proxy, method, args) -> {
                    Log.i("ReactNativeJS", jsInterface.getSimpleName() + "." + method.getName() + Arrays.toString(args));
                    return null;
                }));
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // Unlike React Native, a listener added after a resume is not told of it now; only later
        // lifecycle calls reach it.
        listeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        listeners.remove(listener);
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The module that JS reaches under this name. */
    @Nullable
    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    /** Host part: registers a module under its name. */
    public void registerNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    /** Host part: the activity resumed. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : listeners) {
            listener.onHostResume();
        }
    }

    /** Host part: the activity paused. */
    public void onHostPause() {
        for (LifecycleEventListener listener : listeners) {
            listener.onHostPause();
        }
    }

    /** Host part: the activity is destroyed. */
    public void onHostDestroy() {
        currentActivity = null;
        for (LifecycleEventListener listener : listeners) {
            listener.onHostDestroy();
        }
    }
}
