/*
 * Robolectric tests drive the FCM bridge module, fetched from JsSide under the name RNGcmManager,
 * and check what reaches JS, shared preferences, the log and the shadow NotificationManager. Topic
 * subscriptions are seen as FirebaseMessaging log lines, which topicChanges reads and then clears,
 * so a test calls it once to discard earlier entries before the step it checks. Pushes arrive as
 * broadcasts of the C2DM RECEIVE action, and posted waits for the notifications they produce. Most
 * tests call JsSide.launch before touching the module; the initial-notification test builds
 * SimpleReactActivity itself.
 */
package com.cydara.tvbfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.cydara.reactnative.fcm.RNFCMModule;
import com.cydara.reactnative.fcm.RNInstanceIDListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per test instance; the tests read the module's stored default topic and tag sets from these
     * default preferences.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /**
     * Looked up on each call with nothing cached here, so it returns whatever instance JsSide
     * holds at that moment.
     */
    private static RNFCMModule fcm() {
        return JsSide.module("RNGcmManager");
    }

    /** "subscribed t" / "unsubscribed t" since the last call. */
    private static Set<String> topicChanges() {
        // A sorted set, so repeated lines collapse into one entry, and because Set equality
        // ignores order the assertions can compare against Set.of.
        Set<String> changes = new TreeSet<>();
        for (String msg : JsSide.logs("FirebaseMessaging")) {
            // Keeps the text before the first comma, so a line starting "subscribed news," becomes
            // "subscribed news"; a line with no comma makes indexOf return -1 and substring throw.
            changes.add(msg.substring(0, msg.indexOf(',')));
        }
        // Clearing here is what limits the next call to changes made after this one.
        ShadowLog.clear();
        return changes;
    }

    /**
     * The sender id is fixed; callers read value, message or rejected from the promise
     * JsSide.await gives back.
     */
    private PromiseImpl register(String topic) throws Exception {
        PromiseImpl promise = new PromiseImpl();
        fcm().register("sender", topic, promise);
        return JsSide.await(promise);
    }

    private PromiseImpl registerTopic(String... tags) throws Exception {
        PromiseImpl promise = new PromiseImpl();
        // Arguments.fromArray turns the varargs into the bridge array the module takes, so
        // registerTopic("a", "b") sends [a, b].
        fcm().registerTopic(Arguments.fromArray(tags), promise);
        return JsSide.await(promise);
    }

    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The first test shows register rejecting with NoGooglePlayService until a package with
        // this name is in the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    private static Bundle extras(String... keyValues) {
        Bundle bundle = new Bundle();
        // Reads the arguments as key, value pairs: extras("body", "Hi", "imageUrl", u) gives
        // {body=Hi, imageUrl=u}; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    private void push(Bundle extras) throws Exception {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras));
        JsSide.idleUntil(() -> true);
    }

    /** Waits for the count-th notification and returns it. */
    private Notification posted(int count) throws Exception {
        JsSide.idleUntil(() -> shadowOf(nm).getAllNotifications().size() >= count);
        // Checked again after the wait so that more notifications than count fail the test instead
        // of passing.
        assertEquals(count, shadowOf(nm).getAllNotifications().size());
        // The newest one: posted(1) returns index 0, posted(2) index 1.
        return shadowOf(nm).getAllNotifications().get(count - 1);
    }

    private int largeIconWidth(Notification n) {
        // The bitmap's pixel width tells the launcher icon (48) from the 3-pixel-wide test image.
        return ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap().getWidth();
    }

    @Test
    public void registerSubscribesAndStoresDefaultTopic() throws Exception {
        JsSide.launch();
        PromiseImpl promise = register("news");
        assertTrue(promise.rejected);
        assertEquals("NoGooglePlayService", promise.message);

        installPlayServices();
        // Once Play services is present, register resolves to the same token the Firebase instance
        // ID reports.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), register("news").value);
        assertEquals(Set.of("subscribed news"), topicChanges());
        assertEquals("news", prefs.getString("DEFAULT_TOPIC", null));
    }

    @Test
    public void registerTopicReplacesTopicsAndUnregisterDropsThem() throws Exception {
        JsSide.launch();
        installPlayServices();
        register("news");
        // Discards the subscription lines from register so the next check sees only those from
        // registerTopic.
        topicChanges();
        shadowOf(nm).setNotificationsEnabled(false);
        // With notifications disabled the promise carries NOTIFICATION_DISABLED, yet the next
        // assertion shows the default topic and both tags were still subscribed.
        assertEquals("NOTIFICATION_DISABLED", registerTopic("a", "b").message);
        assertEquals(Set.of("subscribed news", "subscribed a", "subscribed b"), topicChanges());

        shadowOf(nm).setNotificationsEnabled(true);
        assertEquals("success", registerTopic("c").value);
        // A second call unsubscribes the earlier tags, subscribes the new tag and the default
        // topic again, and moves the earlier set under the PRE_ key.
        assertEquals(Set.of("unsubscribed a", "unsubscribed b", "subscribed news", "subscribed c"), topicChanges());
        assertEquals(Set.of("c"), prefs.getStringSet("SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS", null));
        assertEquals(Set.of("a", "b"), prefs.getStringSet("PRE_SHARE_PREF_KEY_NOTIFICATION_HUB_TAGS", null));

        fcm().unregister();
        // The expected set holds the default topic and the tags stored as previous (a, b); c, the
        // current tag, is not in it.
        assertEquals(Set.of("unsubscribed news", "unsubscribed a", "unsubscribed b"), topicChanges());
    }

    @Test
    public void pushGoesToJsOrBecomesNotification() throws Exception {
        JsSide.launch();
        push(extras("body", "Hello"));
        // Without handleDirectly the push is not shown; it is emitted to JS as onReceiveMessage
        // carrying the extras.
        assertTrue(JsSide.jsCalls().contains("RCTNativeAppEventEmitter.emit[RNGcmManager:onReceiveMessage, "
                + "{message=RNNotificationMessage, bundle={body=Hello}}]"));

        // From here pushes become notifications: the assertions below show the title News and the
        // text taken from the body extra.
        fcm().handleDirectly(true, "body", "News");
        // This push has no body extra, and posted(1) below requires that only the next push
        // produced a notification.
        push(extras("other", "Hello"));
        push(extras("body", "Hello"));
        Notification n = posted(1);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("notification_icon", "mipmap", app.getPackageName()),
                n.getSmallIcon().getResId());
        assertEquals(48, largeIconWidth(n)); // the launcher icon
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SimpleReactActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens SimpleReactActivity with the push's extras nested as a bundle under
        // NOTIFICATION_EXTRA, the key the initial-notification test also uses.
        assertEquals("Hello", tap.getBundleExtra("NOTIFICATION_EXTRA").getString("body"));
    }

    @Test
    public void pushImageComesFromUrlOrFallsBackToLauncherIcon() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG, so a large icon 3 pixels wide can only have come from the URL.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, read back below to build the URLs; backlog 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            JsSide.launch();
            fcm().handleDirectly(true, "body", "News");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            push(extras("body", "Hi", "imageUrl", base + "/img.png"));
            assertEquals(3, largeIconWidth(posted(1)));
            // Cleared so posted(1) again expects exactly one notification, this time for the
            // second push.
            nm.cancelAll();
            // No context serves this path, so HttpServer answers 404 and the test expects the
            // launcher icon instead.
            push(extras("body", "Hi", "imageUrl", base + "/missing.png"));
            assertEquals(48, largeIconWidth(posted(1)));
        } finally {
            // In finally so the server stops even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void tokenRefreshReachesJsAndResubscribes() throws Exception {
        JsSide.launch();
        installPlayServices();
        register("news");
        registerTopic("a");
        topicChanges();
        // Builds and creates the listener service, then hands it a new token directly.
        Robolectric.buildService(RNInstanceIDListener.class).create().get().onNewToken("token2");
        assertTrue(JsSide.jsCalls().contains(
                "RCTNativeAppEventEmitter.emit[RNGcmManager:onTokenRefresh, {kind=GCM:tokenRefresh}]"));
        // Both the default topic and the stored tag a are subscribed again after the refresh.
        assertEquals(Set.of("subscribed news", "subscribed a"), topicChanges());
    }

    @Test
    public void notificationExtraReachesJsAtStartAndWhileRunning() throws Exception {
        Intent tap = new Intent(app, SimpleReactActivity.class).putExtra("NOTIFICATION_EXTRA", extras("body", "Hi"));
        // The activity started with the tap intent is what getInitialNotification reads, resolving
        // to the JSON text {"body":"Hi"}.
        Robolectric.buildActivity(SimpleReactActivity.class, tap).setup();
        PromiseImpl initial = new PromiseImpl();
        fcm().getInitialNotification(initial);
        assertEquals("{\"body\":\"Hi\"}", initial.value);

        // Only the second new intent carries NOTIFICATION_EXTRA, and the filter below expects
        // exactly one onReceiveNotification emit, with the bundle as JSON.
        JsSide.launch().newIntent(new Intent(app, SimpleReactActivity.class)).newIntent(tap);
        assertEquals(List.of("RCTDeviceEventEmitter.emit[onReceiveNotification, {\"body\":\"Hi\"}]"),
                JsSide.jsCalls().stream().filter(call -> call.contains("onReceiveNotification")).toList());
        PromiseImpl none = new PromiseImpl();
        fcm().getInitialNotification(none);
        // After JsSide.launch the initial notification is expected to fail, even though the tap
        // arrived by newIntent.
        assertEquals("failure", none.message);

        Bundle nan = new Bundle();
        nan.putDouble("score", Double.NaN);
        // putExtra replaces the bundle inside the same tap intent with one holding NaN, which JSON
        // numbers cannot represent.
        Robolectric.buildActivity(SimpleReactActivity.class, tap.putExtra("NOTIFICATION_EXTRA", nan)).setup();
        PromiseImpl unconvertible = new PromiseImpl();
        fcm().getInitialNotification(unconvertible);
        // For such a bundle the test only requires the promise to settle, with no value.
        assertTrue(unconvertible.settled);
        assertNull(unconvertible.value);
    }

    @Test
    public void showNotificationSettingOpensAppNotificationSettings() {
        SimpleReactActivity activity = JsSide.launch().get();
        fcm().showNotificationSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("app_package"));
        // The package is expected under both the literal app_package key and
        // Settings.EXTRA_APP_PACKAGE.
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The -1 default makes a missing app_uid fail this check.
        assertEquals(app.getApplicationInfo().uid, settings.getIntExtra("app_uid", -1));
    }

    @Test
    public void withoutActivitySettingsOpenNothingAndNoInitialNotification() {
        // Runs the activity through pause, stop and destroy so none remains;
        // showNotificationSetting must then return without throwing.
        JsSide.launch().pause().stop().destroy();
        fcm().showNotificationSetting();
        PromiseImpl initial = new PromiseImpl();
        fcm().getInitialNotification(initial);
        assertEquals("failure", initial.message);
    }
}
