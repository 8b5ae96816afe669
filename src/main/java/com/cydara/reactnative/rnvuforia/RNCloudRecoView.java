/*
 * Hosts a GL surface for Vuforia cloud recognition inside a React Native view and reports progress
 * to JavaScript as direct events. Each key setter stores its prop. Once all three are set,
 * initVuforiaWhenPropsAreReady claims the initialized flag, registers this view as listener on the
 * shared lifecycle manager and starts core init with the current activity. The manager's callbacks
 * then chain core init to cloud reco init, and a result callback emits the match list. Host resume
 * retries init, host pause tears Vuforia down, and a successful result or detach destroys the
 * view.
 */
package com.cydara.reactnative.rnvuforia;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.cydara.vuforia.simple.CloudRecoView;
import com.cydara.vuforia.simple.SimpleVuforiaLifecycleManager;
import com.vuforia.TargetSearchResult;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RNCloudRecoView extends RelativeLayout implements SimpleVuforiaLifecycleManager.Listener, LifecycleEventListener {

    private static final String TAG = RNCloudRecoView.class.getName();

    // strings for JS events updating
    static final String kOnVuforiaInitDoneNative = "onVuforiaInitDoneNative";
    static final String kOnVuforiaCloudRecoNative = "onVuforiaCloudRecoNative";

    // these go into our error reporting
    static final String kVuforia = "Vuforia";
    static final String kVuforiaTargetFinder = "Vuforia::TargetFinder";

    static final LayoutParams kMatchParent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private final GLSurfaceView glView;
    private final ThemedReactContext reactContext;

    /**
     * Shared singleton; this view registers itself as its listener only when it starts init, in
     * initVuforiaWhenPropsAreReady.
     */
    private final SimpleVuforiaLifecycleManager vuforiaManager = SimpleVuforiaLifecycleManager.getInstance();
    /**
     * True from the moment init is started until pauseReco tears it down or no activity is found;
     * it keeps init from starting twice and tearDown from running when nothing was started.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean initializationPending = new AtomicBoolean(false);

    private RNCloudRecoViewManager viewManager;
    private String licenseKey;
    private String accessKey;
    private String secretKey;

    public RNCloudRecoView(final ThemedReactContext context, RNCloudRecoViewManager viewManager) {
        super(context);
        reactContext = context;
        this.viewManager = viewManager;
        // Registered so host resume, pause and destroy drive the GL surface and Vuforia;
        // destroyReco unregisters it.
        reactContext.addLifecycleEventListener(this);

        // Init glview
        glView = prepareChildView(reactContext);
        addView(glView, kMatchParent);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs the same teardown as host destroy when React removes the view.
        destroyReco();
        super.onDetachedFromWindow();
    }

    private GLSurfaceView prepareChildView(Context context) {
        return CloudRecoView.create(reactContext, vuforiaManager);
    }

    // JS setAccessKey
    public void setAccessKey(String accessKey) {
        // equals is called on the new value, so the prop arrives non-null here; an unchanged key
        // returns early and does not retry init.
        if (accessKey.equals(this.accessKey)) {
            return;
        }
        this.accessKey = accessKey;
        initVuforiaWhenPropsAreReady();
    }

    // JS setLicenseKey
    public void setLicenseKey(String licenseKey) {
        if (licenseKey.equals(this.licenseKey)) {
            return;
        }
        this.licenseKey = licenseKey;
        initVuforiaWhenPropsAreReady();
    }

    // JS setSecretKey
    public void setSecretKey(String secretKey) {
        if (secretKey.equals(this.secretKey)) {
            return;
        }
        this.secretKey = secretKey;
        initVuforiaWhenPropsAreReady();
    }

    private void initVuforiaWhenPropsAreReady() {
        // getAndSet is checked last so the flag is claimed only when all keys are present. If no
        // activity is available the flag is released, so a later resume makes another attempt.
        if (accessKey != null && secretKey != null && licenseKey != null && !initialized.getAndSet(true)) {
            // Registered before initCore so that the core-init callback reaches this view.
            vuforiaManager.setListener(this);

            Activity currentActivity = reactContext.getCurrentActivity();
            if (currentActivity != null) {
                Log.i(TAG, "activity != null, go.");
                vuforiaManager.initCore(currentActivity, licenseKey);
            } else {
                Log.i(TAG, "activity == null, pending.");
                initialized.set(false);
            }
        }
    }

    @Override
    public void vuforiaInitialized(boolean wasSuccessful, int errorCode) {
        if (wasSuccessful) {
            // Core init succeeded, so cloud reco init follows with the stored access and secret
            // keys; its outcome arrives in cloudRecoInitialized.
            vuforiaManager.initCloudReco(accessKey, secretKey);
        } else {
            // Core failures carry the prefix Vuforia, the same key under which the view manager
            // exports the Vuforia error-code constants.
            notifyRNOfInitError(errorCode, kVuforia);
        }
    }

    @Override
    public void cloudRecoInitialized(boolean wasSuccessful, int errorCode) {
        if (wasSuccessful) {
            notifyRNOfInitOk();
            // Passes the GL view's size from the latest measure pass, which is 0 by 0 if no layout
            // has run yet.
            vuforiaManager.onSurfaceChanged(glView.getMeasuredWidth(), glView.getMeasuredHeight());
        } else {
            notifyRNOfInitError(errorCode, kVuforiaTargetFinder);
        }
    }

    private void resumeReco() {
        // Resumes the surface first, then retries init; a view whose keys were all set while no
        // activity existed starts Vuforia here.
        glView.onResume();
        initVuforiaWhenPropsAreReady();
    }

    private void pauseReco() {
        glView.onPause();
        // getAndSet(false) tests and clears the flag in one step, so tearDown runs once per
        // claimed init and a later resume can initialize again.
        if (initialized.getAndSet(false)) {
            vuforiaManager.tearDown();
        }
    }

    private void destroyReco() {
        // Pausing first tears Vuforia down while the GL view is still a child; afterwards the view
        // has no children and gets no host lifecycle callbacks.
        pauseReco();
        removeAllViews();
        reactContext.removeLifecycleEventListener(this);
    }

    @Override
    public void cloudRecoGotResults(boolean wasSuccessful, int errorCode, @Nullable TargetSearchResult[] results) {
        // Results are dropped on failure, so JS sees results null next to the error code.
        WritableMap map = createJsEventFromRecoResults(
                errorCode,
                kVuforiaTargetFinder,
                wasSuccessful ? results : null
        );
        if (wasSuccessful) {
            // A successful search ends recognition: the view tears down and removes its surface
            // before the event is sent, and no host resume will restart it.
            destroyReco();
        }
        notifyRNOfCloudRecoResult(map);
    }

    void notifyRNOfInitOk() {
        // Success sends an empty map, so JS tells success from failure by the absence of value.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), kOnVuforiaInitDoneNative, Arguments.createMap());
    }

    void notifyRNOfInitError(int errCode, String prefix) {
        WritableMap status = Arguments.createMap();
        status.putString("prefix", prefix);
        status.putInt("code", errCode);

        WritableMap event = Arguments.createMap();
        event.putMap("value", status);
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), kOnVuforiaInitDoneNative, event);
    }

    /**
     * Builds {value: {results, status: {prefix, code}}}; for example a failed search with errCode
     * 3 yields results null and status {prefix: Vuforia::TargetFinder, code: 3}.
     */
    WritableMap createJsEventFromRecoResults(int errCode, String prefix, @Nullable TargetSearchResult[] results) {
        WritableMap status = Arguments.createMap();
        status.putString("prefix", prefix);
        status.putInt("code", errCode);

        WritableMap value = Arguments.createMap();
        if (results != null) value.putArray("results", resultsToJson(results));
        else value.putNull("results");
        value.putMap("status", status);

        WritableMap event = Arguments.createMap();
        event.putMap("value", value);

        return event;
    }

    void notifyRNOfCloudRecoResult(WritableMap cloudRecoEvent) {
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), kOnVuforiaCloudRecoNative, cloudRecoEvent);
    }

    /**
     * Keeps array order and emits one map per result; an empty array yields an empty JS array.
     */
    public static WritableArray resultsToJson(@Nonnull TargetSearchResult[] results) {
        WritableArray ret = Arguments.createArray();
        for (TargetSearchResult result : results) {
            ret.pushMap(resultToJson(result));
        }
        return ret;
    }

    /**
     * Only the target name and tracking rating reach JS; no other result field is exported.
     */
    public static WritableMap resultToJson(TargetSearchResult result) {
        WritableMap ret = Arguments.createMap();
        ret.putString("targetName", result.getTargetName());
        ret.putInt("rating", result.getTrackingRating());
        return ret;
    }

    @Override
    public void onHostResume() {
        resumeReco();
    }

    @Override
    public void onHostPause() {
        pauseReco();
    }

    @Override
    public void onHostDestroy() {
        destroyReco();
    }
}
