package com.cydara.tvbfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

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
        // setup() drives create, start, postCreate, resume and visible in that order.
        return Robolectric.buildActivity(SimpleReactActivity.class).setup();
    }

    public static ReactInstanceManager host() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @SuppressWarnings("unchecked")
    public static <T> T module(String name) {
        // The cast is unchecked: a wrong T fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) host().getCurrentReactContext().getNativeModule(name);
    }

    /** Renders RNVuforiaCloudRecoView over the activity with its three key props, as JS does. */
    public static RNCloudRecoView renderCloudRecoView(Activity activity, String accessKey) throws Exception {
        @SuppressWarnings("unchecked")
        ViewManager<RNCloudRecoView, ?> manager = host().createViewManager("RNVuforiaCloudRecoView");
        // The view's context carries the given activity as its current activity.
        RNCloudRecoView view = manager.createView(new ThemedReactContext(
                (ReactApplicationContext) host().getCurrentReactContext(), activity));
        Map<String, Object> props = new HashMap<>();
        props.put("licenseKey", "licence-key");
        props.put("targetAccessKey", accessKey);
        props.put("targetSecretKey", "secret-key");
        // Props go through the manager, so the same setters run as when JS sets them.
        manager.updateProperties(view, props);
        return view;
    }

    /** Runs the main looper until the promise settles, or ten seconds pass. */
    public static PromiseImpl await(PromiseImpl promise) throws InterruptedException {
        idleUntil(() -> promise.settled);
        return promise;
    }

    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // After ten seconds it returns without failing, so callers must assert the outcome
        // themselves.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives other threads time to post work back to the main looper.
            Thread.sleep(10);
        }
        // One last idle flushes what the final check let through, even when done is already true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached JS: each call of a JS module, as the host logs it. */
    public static List<String> jsCalls() {
        // This relies on the host logging each JS module call under the ReactNativeJS tag.
        return logs("ReactNativeJS");
    }

    /** The messages logged under that tag so far. */
    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        // Robolectric resets ShadowLog between tests, so this only sees the current test's logs.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** The app's preferences of that name; null gives the default ones. */
    public static SharedPreferences prefs(String name) {
        Context c = RuntimeEnvironment.getApplication();
        // A null name maps to the default preferences file, where the hub name and connection
        // string are kept.
        return name == null ? PreferenceManager.getDefaultSharedPreferences(c) : c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
