// Stand-in for React Native's runtime: one React context with every package's native modules and
// view managers.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private final Map<String, ViewManager> viewManagers = new HashMap<>();

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        // Unlike React Native, which creates its context in the background so
        // getCurrentReactContext can return null, this stub builds the context and every module at
        // construction.
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                reactContext.registerNativeModule(module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.put(viewManager.getName(), viewManager);
            }
        }
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    /** The view manager that JS reaches under this name. */
    @Nullable
    public ViewManager createViewManager(String viewManagerName) {
        return viewManagers.get(viewManagerName);
    }
}
