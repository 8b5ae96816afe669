// Stand-in for Azure Notification Hubs (not served on Maven Central): parses the connection
// string and keeps the registration in local SharedPreferences instead of calling the service.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationHub {
    private final String notificationHubPath;
    private final String endpoint;
    private final Context context;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        if (notificationHubPath == null || notificationHubPath.isEmpty()) {
            throw new IllegalArgumentException("notificationHubPath is empty");
        }
        if (connectionString == null) {
            throw new IllegalArgumentException("connectionString is null");
        }
        Map<String, String> parts = new HashMap<>();
        for (String pair : connectionString.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parts.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        for (String key : new String[] {"Endpoint", "SharedAccessKeyName", "SharedAccessKey"}) {
            String value = parts.get(key);
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("Connection string has no " + key);
            }
        }
        this.notificationHubPath = notificationHubPath;
        this.endpoint = parts.get("Endpoint");
        this.context = context;
    }

    /** Stores the registration locally and returns the handle. */
    public String register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle is empty");
        }
        Set<String> tagSet = new HashSet<>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null) {
                    tagSet.add(tag);
                }
            }
        }
        boolean ok = prefs().edit()
                .putString("endpoint", endpoint)
                .putString("handle", pnsHandle)
                .putStringSet("tags", tagSet)
                .commit();
        if (!ok) {
            throw new Exception("Could not store the registration");
        }
        // Returns the handle it was given, whereas the Azure library's register returns a
        // Registration object built from the hub's reply.
        return pnsHandle;
    }

    public void unregister() throws Exception {
        // Only clears the local preferences, whereas the Azure library deletes the registration on
        // the hub.
        if (!prefs().edit().clear().commit()) {
            throw new Exception("Could not remove the registration");
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("NotificationHub." + notificationHubPath, Context.MODE_PRIVATE);
    }
}
