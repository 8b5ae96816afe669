// Stand-in for React Native's runtime: the activity that shows the JS app's main component. Its
// lifecycle sets the React context's current activity and tells the lifecycle listeners.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;

import javax.annotation.Nullable;

public abstract class ReactActivity extends Activity {
    @Nullable
    protected String getMainComponentName() {
        return null;
    }

    protected final ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    private ReactContext reactContext() {
        return getReactInstanceManager().getCurrentReactContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ReactNativeJS", "Running \"" + getMainComponentName() + "\"");
        // Unlike React Native, onCreate here sets no content view and starts no JS app; it only
        // logs and builds the instance manager.
        getReactInstanceManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactContext().onHostPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactContext().onHostDestroy();
    }
}
