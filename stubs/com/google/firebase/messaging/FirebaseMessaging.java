// Stand-in for Firebase Cloud Messaging (not served on Maven Central): keeps the set of
// subscribed topics and logs every change.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A null or empty topic gives a failed task and changes nothing. */
    public Task<Void> subscribeToTopic(String topic) {
        // Any non-empty name is accepted; Firebase also rejects characters outside its topic
        // pattern.
        if (topic == null || topic.isEmpty()) {
            return Task.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topics) {
            topics.add(topic);
            Log.i(TAG, "subscribed " + topic + ", topics now " + topics);
        }
        return Task.forResult(null);
    }

    /** A null or empty topic gives a failed task and changes nothing. */
    public Task<Void> unsubscribeFromTopic(String topic) {
        if (topic == null || topic.isEmpty()) {
            return Task.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topics) {
            topics.remove(topic);
            Log.i(TAG, "unsubscribed " + topic + ", topics now " + topics);
        }
        return Task.forResult(null);
    }
}
