package com.cydara.tvbfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.cydara.reactnative.rnvuforia.RNCloudRecoView;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Does the JS app's part in tests: reaches the modules that the running app's React host created. */
public final class JsSide {
    public static ActivityController<SimpleReactActivity> launch() {
        return Robolectric.buildActivity(SimpleReactActivity.class).setup();
    }

    public static ReactInstanceManager host() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @SuppressWarnings("unchecked")
    public static <T> T module(String name) {
        return (T) host().getCurrentReactContext().getNativeModule(name);
    }

    /** Renders RNVuforiaCloudRecoView over the activity with its three key props, as JS does. */
    public static RNCloudRecoView renderCloudRecoView(Activity activity, String accessKey) throws Exception {
        @SuppressWarnings("unchecked")
        ViewManager<RNCloudRecoView, ?> manager = host().createViewManager("RNVuforiaCloudRecoView");
        RNCloudRecoView view = manager.createView(new ThemedReactContext(
                (ReactApplicationContext) host().getCurrentReactContext(), activity));
        Map<String, Object> props = new HashMap<>();
        props.put("licenseKey", "licence-key");
        props.put("targetAccessKey", accessKey);
        props.put("targetSecretKey", "secret-key");
        manager.updateProperties(view, props);
        return view;
    }

    /** Runs the main looper until the promise settles, or ten seconds pass. */
    public static PromiseImpl await(PromiseImpl promise) throws InterruptedException {
        idleUntil(() -> promise.settled);
        return promise;
    }

    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached JS: each call of a JS module, as the host logs it. */
    public static List<String> jsCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNativeJS")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
