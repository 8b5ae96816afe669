/*
 * Registers the cloud-recognition view manager, which JS reaches by the name
 * RNVuforiaCloudRecoView, and no native modules. A new manager is created on each call.
 */
package com.cydara.reactnative.rnvuforia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class RNVuforiaPackage implements ReactPackage {

    /**
     * Registers the cloud-recognition view manager; the package adds no modules.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext r) {
        // No modules, but an empty list is still returned so a caller can loop over it without a
        // null check.
        return Arrays.asList(new NativeModule[] {});
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext r) {
        // Each call creates a fresh RNCloudRecoView manager; the fixed-size list only changes by
        // editing this literal.
        return Arrays.asList(new ViewManager[] {
                new RNCloudRecoViewManager()
        });
    }

}
