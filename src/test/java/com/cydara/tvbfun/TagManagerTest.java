/*
 * Robolectric tests call the GTM bridge module from JsSide and compare each promise by its
 * toString, "resolved null" or "rejected" plus the message, while dispatched pushes are read as
 * TagManager log lines. init waits for its promise through JsSide.await, but push reads its
 * promise at once, so these tests expect push to settle before it returns.
 */
package com.cydara.tvbfun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.cydara.reactnative.gatagmanager.RNGATagManagerModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagManagerTest {
    /**
     * A null raw argument loads no container resource; a resource name that does not exist rejects
     * with the res.getId message, as errorsReject shows.
     */
    private static String init(RNGATagManagerModule gtm, String id, String raw) throws InterruptedException {
        PromiseImpl p = new PromiseImpl();
        gtm.initializeContainer(id, raw, p);
        return JsSide.await(p).toString();
    }

    /**
     * Each push carries the one-entry map {key=v}, and now is passed as the dispatch-now flag.
     */
    private static String push(RNGATagManagerModule gtm, String key, boolean now) {
        PromiseImpl p = new PromiseImpl();
        JavaOnlyMap map = new JavaOnlyMap();
        map.putString(key, "v");
        gtm.push(map, now, p);
        return p.toString();
    }

    @Test
    public void initializeContainerThenPushDispatches() throws Exception {
        JsSide.launch();
        RNGATagManagerModule gtm = JsSide.module("RNGATagManager");
        assertEquals("resolved null", init(gtm, "GTM-ABC123", null));
        // Pushed without dispatching now, it is held and goes out together with b in one dispatch
        // of 2 pushes.
        assertEquals("resolved null", push(gtm, "a", false));
        assertEquals("resolved null", push(gtm, "b", true));
        assertEquals(List.of("dispatched 2 pushes: [{a=v}, {b=v}]"), JsSide.logs("TagManager"));

        JavaOnlyMap typed = new JavaOnlyMap();
        JavaOnlyMap nested = new JavaOnlyMap();
        nested.putString("k", "v");
        typed.putDouble("a", 2);
        typed.putBoolean("b", true);
        typed.putMap("c", nested);
        PromiseImpl p = new PromiseImpl();
        gtm.push(typed, true, p);
        assertEquals("resolved null", p.toString());
        // Numbers come through as doubles (2 prints as 2.0) and nested maps stay maps; index 1
        // because the log still holds the first dispatch line.
        assertEquals("dispatched 1 pushes: [{a=2.0, b=true, c={k=v}}]", JsSide.logs("TagManager").get(1));
        // Without enableLogging the module writes nothing under its own tag.
        assertEquals(List.of(), JsSide.logs("RNGATagManagerModule"));
    }

    @Test
    public void errorsReject() throws Exception {
        JsSide.launch();
        RNGATagManagerModule gtm = JsSide.module("RNGATagManager");
        assertEquals("rejected GTM.push: No container available", push(gtm, "a", true));
        assertEquals("rejected res.getId: No such resource: nosuch", init(gtm, "GTM-ABC123", "nosuch"));
        // The id abc is expected to fail with status code 8, and push still finds no container
        // afterwards.
        assertEquals("rejected GTM.initializeContainer: status.code = 8", init(gtm, "abc", null));
        assertEquals("rejected GTM.push: No container available", push(gtm, "a", true));
    }

    @Test
    public void offlineRefreshResolvesAfterTimeoutWithLoadedContainer() throws Exception {
        JsSide.launch();
        RNGATagManagerModule gtm = JsSide.module("RNGATagManager");
        // No active network, yet after 2000 ms of main-looper time the promise is still expected
        // to resolve and push to work.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PromiseImpl p = new PromiseImpl();
        gtm.initializeContainer("GTM-ABC123", null, p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("resolved null", p.toString());
        assertEquals("resolved null", push(gtm, "a", true));
    }

    @Test
    public void enableLoggingLogsInfo() throws Exception {
        JsSide.launch();
        RNGATagManagerModule gtm = JsSide.module("RNGATagManager");
        gtm.enableLogging(true);
        init(gtm, "GTM-ABC123", null);
        push(gtm, "a", true);
        // Expected info lines in this order; the pushed map is logged as JSON.
        assertEquals(List.of("GTM.onResult: Got a possibly non-fresh container.",
                "GTM.onAvailable: container refreshed, version = 1", "GTM.onAvailable: tell JS.",
                "GTM.push, kvs = {\"a\":\"v\"}", "GTM.push, dispatchNow = true"), JsSide.logs("RNGATagManagerModule"));
    }
}
