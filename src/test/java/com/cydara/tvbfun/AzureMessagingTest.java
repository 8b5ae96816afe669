/*
 * Checks push registration through RNAzureMessagingManager. Registration writes the hub settings
 * into two preference files. A malformed connection string leaves both files empty. Unregistering
 * clears only the registration this module stored. Each test launches the app first, so the module
 * exists.
 */
package com.cydara.tvbfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.cydara.reactnative.azuremessaging.RNAzureMessagingModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AzureMessagingTest {
    /**
     * Endpoint, SharedAccessKeyName and SharedAccessKey are the three parts a valid connection
     * string carries.
     */
    private static final String CONN = "Endpoint=sb://t.example/;SharedAccessKeyName=L;SharedAccessKey=a2V5";

    /**
     * Registers token "tok" with tag "news" on hub "hub" and waits until the promise settles.
     */
    private static PromiseImpl register(String conn) throws InterruptedException {
        PromiseImpl p = new PromiseImpl();
        JsSide.<RNAzureMessagingModule>module("RNAzureMessagingManager").registerNativeWithDeviceToken(
                "tok", conn, "hub", Arguments.fromArray(new String[] {"news"}), p);
        return JsSide.await(p);
    }

    @Test
    public void registerRegistersWithHubAndStoresHub() throws Exception {
        JsSide.launch();
        assertEquals("resolved null", register(CONN).toString());
        SharedPreferences hub = JsSide.prefs("NotificationHub.hub");
        // The stored endpoint is the Endpoint value alone, the handle is the device token, and the
        // tags are kept as a string set.
        assertEquals("sb://t.example/ tok [news]", hub.getString("endpoint", null) + " "
                + hub.getString("handle", null) + " " + hub.getStringSet("tags", null));
        // The default preferences keep the hub name and the whole connection string unchanged.
        assertEquals("hub " + CONN, JsSide.prefs(null).getString("hubName", null) + " " + JsSide.prefs(null).getString("connEndpoint", null));
    }

    @Test
    public void badConnectionStringRejectsAndStoresNothing() throws Exception {
        JsSide.launch();
        PromiseImpl p = register("Endpoint=sb://t.example/;SharedAccessKeyName=L");
        // The rejection code is compared; if the promise resolved instead, its toString shows up
        // in the failure.
        assertEquals("hub.register", p.rejected ? p.code : p.toString());
        // A failed registration must write nothing to either preference file.
        assertEquals(Collections.emptyMap(), JsSide.prefs(null).getAll());
        assertEquals(Collections.emptyMap(), JsSide.prefs("NotificationHub.hub").getAll());
    }

    @Test
    public void unregisterRemovesStoredRegistrationOnly() throws Exception {
        JsSide.launch();
        RNAzureMessagingModule azure = JsSide.module("RNAzureMessagingManager");
        // A handle written by someone other than the module must survive unregistering when
        // nothing was registered.
        JsSide.prefs("NotificationHub.hub").edit().putString("handle", "other").commit();
        azure.unregisterAzure();
        assertEquals("other", JsSide.prefs("NotificationHub.hub").getString("handle", null));
        register(CONN);
        azure.unregisterAzure();
        // After a real registration, unregistering empties the whole hub preference file.
        assertTrue(JsSide.prefs("NotificationHub.hub").getAll().isEmpty());
    }
}
