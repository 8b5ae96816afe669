/*
 * Drives RNCloudRecoView through its init and recognition steps and checks what JS receives. Each
 * JS event is read from the host's ReactNativeJS log and compared with the exact receiveEvent
 * line. Frames are pushed in by calling the lifecycle manager's update hook with a fresh State.
 * Tests wait on the main looper for events, and on the object tracker becoming null when the view
 * tears down. The call order matters: the first init event comes from rendering, and the second
 * one from vuforiaInitialized.
 */
package com.cydara.tvbfun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.ViewGroup;

import com.cydara.reactnative.rnvuforia.RNCloudRecoView;
import com.cydara.vuforia.simple.SimpleVuforiaLifecycleManager;
import com.cydara.vuforia.simple.VuforiaInitGuards;
import com.facebook.react.uimanager.ViewManager;
import com.vuforia.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CloudRecoViewTest {
    /**
     * Event names are what the view manager exports as direct events; TF is the error-code prefix
     * for target-finder failures.
     */
    static final String INIT = "onVuforiaInitDoneNative", RECO = "onVuforiaCloudRecoNative", TF = "Vuforia::TargetFinder";

    @Test
    public void licenceRefusalReachesJs() throws Exception {
        RNCloudRecoView view = JsSide.renderCloudRecoView(JsSide.launch().get(), "access");
        // Rendering alone brings a single init event carrying code -5 with prefix Vuforia, the
        // licence refusal.
        assertEquals(ev(view, INIT, "{value={code=-5, prefix=Vuforia}}"), event(INIT, 1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void exportsErrorCodesAndDirectEvents() {
        JsSide.launch();
        ViewManager<?, ?> m = JsSide.host().createViewManager("RNVuforiaCloudRecoView");
        Map<String, Map<String, Integer>> codes = (Map<String, Map<String, Integer>>) m.getExportedViewConstants().get("ErrorCodes");
        // The Vuforia group holds exactly nine codes, and -5 maps to
        // INIT_LICENSE_ERROR_INVALID_KEY.
        assertEquals(9, codes.get("Vuforia").size());
        assertEquals(-5, (int) codes.get("Vuforia").get("INIT_LICENSE_ERROR_INVALID_KEY"));
        // The target-finder group must total 5 + 11 + 5 = 21 codes; adding or removing one breaks
        // this count.
        assertEquals(5 + 11 + 5, codes.get(TF).size());
        assertEquals(-3, (int) codes.get(TF).get("UPDATE_ERROR_NO_NETWORK_CONNECTION"));
        assertEquals(-912083, (int) codes.get(TF).get("TRACKER_DATA_FAILURE"));
        // Both events are registered under their own names, so JS props with these names receive
        // them.
        assertEquals("{" + RECO + "={registrationName=" + RECO + "}, " + INIT + "={registrationName=" + INIT + "}}",
                m.getExportedCustomDirectEventTypeConstants().toString());
    }

    @Test
    public void behindTheLicenceRecognisesAndReportsUpdateErrors() throws Exception {
        Activity activity = JsSide.launch().get();
        RNCloudRecoView view = JsSide.renderCloudRecoView(activity, "access");
        event(INIT, 1);
        // vuforiaInitialized(true, 0) completes core init; the second init event then carries an
        // empty payload, meaning success.
        view.vuforiaInitialized(true, 0);
        assertEquals(ev(view, INIT, "{}"), event(INIT, 2));

        // Neither a frame with no match nor a frame from a stopped camera may produce any
        // recognition event.
        CameraDevice.putInFrontOfCamera(null);
        update(); // no match
        CameraDevice.getInstance().stop();
        update(); // bad frame
        CameraDevice.getInstance().start();
        JsSide.idleUntil(() -> true);
        assertEquals(0, calls(RECO).size());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        // With no active network a match is reported with results null and status -3, the code
        // exported as UPDATE_ERROR_NO_NETWORK_CONNECTION.
        net.setActiveNetworkInfo(null);
        CameraDevice.putInFrontOfCamera(new TargetSearchResult("poster", 4));
        update();
        assertEquals(ev(view, RECO, "{value={results=null, status={code=-3, prefix=" + TF + "}}}"), event(RECO, 1));

        // Once the network is restored, the same match arrives with status 2 and the target's name
        // and rating.
        net.setActiveNetworkInfo(connected);
        update();
        assertEquals(ev(view, RECO, "{value={results=[{targetName=poster, rating=4}], status={code=2, prefix=" + TF + "}}}"),
                event(RECO, 2));
        // After a successful result the object tracker is released, so tracker() turns null.
        JsSide.idleUntil(() -> tracker() == null);
        assertNull(tracker());
    }

    @Test
    public void emptyAccessKeyFailsTargetFinderInit() throws Exception {
        // An empty access key makes target-finder init fail with -912083, which the exported table
        // maps to TRACKER_DATA_FAILURE.
        RNCloudRecoView view = JsSide.renderCloudRecoView(JsSide.launch().get(), "");
        event(INIT, 1);
        view.vuforiaInitialized(true, 0);
        assertEquals(ev(view, INIT, "{value={code=-912083, prefix=" + TF + "}}"), event(INIT, 2));
    }

    @Test
    public void interruptedCoreInitFails() {
        Activity activity = JsSide.launch().get();
        // Setting the interrupt flag first makes the Core constructor fail with INIT_ERROR instead
        // of waiting.
        Thread.currentThread().interrupt();
        try {
            new VuforiaInitGuards.Core(activity, 1, "licence-key", SimpleVuforiaLifecycleManager.getInstance());
            fail();
        } catch (VuforiaInitGuards.SetupFailure e) {
            assertEquals(Vuforia.INIT_ERROR, e.code());
        } finally {
            // Clearing the interrupt flag keeps it from leaking into later tests on this thread.
            Thread.interrupted();
        }
    }

    @Test
    public void hostPauseAndDetachTearDownAndResumeStartsAgain() throws Exception {
        ActivityController<SimpleReactActivity> controller = JsSide.launch();
        RNCloudRecoView view = JsSide.renderCloudRecoView(controller.get(), "access");
        event(INIT, 1);
        view.vuforiaInitialized(true, 0);
        event(INIT, 2);
        assertNotNull(tracker());
        // Pausing the host tears down the tracker; resuming starts init again, which reports the
        // licence refusal as the third event.
        controller.pause();
        JsSide.idleUntil(() -> tracker() == null);
        assertNull(tracker());
        controller.resume();
        assertEquals(ev(view, INIT, "{value={code=-5, prefix=Vuforia}}"), event(INIT, 3));

        controller.get().setContentView(view);
        view.vuforiaInitialized(true, 0);
        event(INIT, 4);
        assertTrue(view.isAttachedToWindow());
        ((ViewGroup) view.getParent()).removeView(view);
        JsSide.idleUntil(() -> tracker() == null);
        assertNull(tracker());
        // After detaching, a pause and resume must not start another init.
        controller.pause().resume();
        AtomicBoolean drained = new AtomicBoolean();
        // AsyncTask.execute runs on the serial executor, so this task finishes only after earlier
        // queued work. That means the count below sees any late init event.
        AsyncTask.execute(() -> drained.set(true));
        JsSide.idleUntil(drained::get);
        // Exactly four init events: two from the first start, one from resuming, and one from the
        // later vuforiaInitialized call.
        assertEquals(4, calls(INIT).size());
    }

    private static void update() {
        SimpleVuforiaLifecycleManager.getInstance().Vuforia_onUpdate(new State());
    }

    private static Tracker tracker() {
        return TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
    }

    /**
     * This mirrors the host's log line for a direct event sent to the view's id.
     */
    private static String ev(RNCloudRecoView view, String name, String payload) {
        return "RCTEventEmitter.receiveEvent[" + view.getId() + ", " + name + ", " + payload + "]";
    }

    private static List<String> calls(String name) {
        return JsSide.jsCalls().stream().filter(c -> c.contains(name)).collect(Collectors.toList());
    }

    /** Waits for the n-th call of that event and returns it. */
    private static String event(String name, int n) throws InterruptedException {
        JsSide.idleUntil(() -> calls(name).size() >= n);
        List<String> calls = calls(name);
        // The exact count is asserted, so an extra event of this name fails the test, not just a
        // missing one.
        assertEquals(calls.toString(), n, calls.size());
        return calls.get(n - 1);
    }
}
