/*
 * Registers NativeBridgeModule with React Native as this package's only native module; it adds no
 * JavaScript modules and no view managers.
 */
package com.cydara.tvbfun.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class NativeBridgePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext r) {
        return Arrays.asList(new NativeModule[] {
                new NativeBridgeModule(r)
        });
    }

    /**
     * Has no Override annotation, so it compiles whether or not the ReactPackage interface in use
     * declares it; it lists no JavaScript modules.
     */
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Arrays.asList(new Class[] {});
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext r) {
        return Arrays.asList(new ViewManager[] {});
    }

}
