/*
 * Adds the RNFCMModule native module to React Native, one new instance per call, built on the
 * host's context, and contributes no views.
 */
package com.cydara.reactnative.fcm;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class RNFCMPackage implements ReactPackage {

    /**
     * Registers the single RNFCMModule; the package adds no views.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext r) {
        // The list is fixed-size because it wraps the array; a second module must go into the
        // array literal.
        return Arrays.asList(new NativeModule[] {
                new RNFCMModule(r)
        });
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext r) {
        // The empty list tells the host there are no views here; it is not null, so iterating it
        // is harmless.
        return Arrays.asList(new ViewManager[] {});
    }

}
