// Stand-in for React Native's runtime: holds the one instance manager, built from the app's packages.
package com.facebook.react;

import android.app.Application;
import android.util.Log;

import java.util.List;

import javax.annotation.Nullable;

public abstract class ReactNativeHost {
    private final Application application;
    @Nullable private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            Log.i("ReactNativeHost", "JS " + getJSMainModuleName() + " from " + getJSBundleFile()
                    + ", developer support " + getUseDeveloperSupport());
            // Unlike React Native, no JS bundle is loaded: the module name, bundle file and
            // developer-support flag are only logged.
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    @Nullable
    protected String getJSBundleFile() {
        return null;
    }
}
