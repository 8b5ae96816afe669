package com.cydara.tvbfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cydara.reactnative.azuremessaging.RNAzureMessagingModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AzureMessagingTest {
    private static final String CONN = "Endpoint=sb://t.example/;SharedAccessKeyName=L;SharedAccessKey=a2V5";

    private static PromiseImpl register(String conn) throws InterruptedException {
        PromiseImpl p = new PromiseImpl();
        JsSide.<RNAzureMessagingModule>module("RNAzureMessagingManager").registerNativeWithDeviceToken(
                "tok", conn, "hub", Arguments.fromArray(new String[] {"news"}), p);
        return JsSide.await(p);
    }

    private static SharedPreferences prefs(String name) {
        Context c = RuntimeEnvironment.getApplication();
        return name == null ? PreferenceManager.getDefaultSharedPreferences(c) : c.getSharedPreferences(name, 0);
    }

    @Test
    public void registerRegistersWithHubAndStoresHub() throws Exception {
        JsSide.launch();
        assertEquals("resolved null", register(CONN).toString());
        SharedPreferences hub = prefs("NotificationHub.hub");
        assertEquals("sb://t.example/ tok [news]", hub.getString("endpoint", null) + " "
                + hub.getString("handle", null) + " " + hub.getStringSet("tags", null));
        assertEquals("hub " + CONN, prefs(null).getString("hubName", null) + " " + prefs(null).getString("connEndpoint", null));
    }

    @Test
    public void badConnectionStringRejectsAndStoresNothing() throws Exception {
        JsSide.launch();
        PromiseImpl p = register("Endpoint=sb://t.example/;SharedAccessKeyName=L");
        assertEquals("hub.register", p.rejected ? p.code : p.toString());
        assertEquals(Collections.emptyMap(), prefs(null).getAll());
        assertEquals(Collections.emptyMap(), prefs("NotificationHub.hub").getAll());
    }

    @Test
    public void unregisterRemovesStoredRegistrationOnly() throws Exception {
        JsSide.launch();
        RNAzureMessagingModule azure = JsSide.module("RNAzureMessagingManager");
        prefs("NotificationHub.hub").edit().putString("handle", "other").commit();
        azure.unregisterAzure();
        assertEquals("other", prefs("NotificationHub.hub").getString("handle", null));
        register(CONN);
        azure.unregisterAzure();
        assertTrue(prefs("NotificationHub.hub").getAll().isEmpty());
    }
}
