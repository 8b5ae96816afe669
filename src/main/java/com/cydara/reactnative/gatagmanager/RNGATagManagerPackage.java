/*
 * Exposes RNGATagManagerModule to React Native by building it from the context the host passes in;
 * the package registers no view managers.
 */
package com.cydara.reactnative.gatagmanager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class RNGATagManagerPackage implements ReactPackage {

    /**
     * Registers the single RNGATagManagerModule; the package adds no views.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext r) {
        // The array-backed list cannot grow, so more modules have to be added inside this literal.
        return Arrays.asList(new NativeModule[] {
                new RNGATagManagerModule(r)
        });
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext r) {
        // Empty but never null, so code that loops over view managers simply finds nothing.
        return Arrays.asList(new ViewManager[] {});
    }

}
