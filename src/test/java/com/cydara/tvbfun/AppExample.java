/*
 * Calls the native side in roughly the order a JS app would, printing each result. It launches the
 * activity and reads the template server port, then fetches a page from that port. It reads legacy
 * storage, registers with both push services and initialises a tag container. It then renders the
 * cloud-recognition view and finally lists every JS-bound call the host logged.
 */
package com.cydara.tvbfun;

import com.cydara.reactnative.azuremessaging.RNAzureMessagingModule;
import com.cydara.reactnative.fcm.RNFCMModule;
import com.cydara.reactnative.gatagmanager.RNGATagManagerModule;
import com.cydara.tvbfun.bridge.NativeBridgeModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The start: Robolectric starts the app from its manifest and launches SimpleReactActivity; this
 * then does the JS app's part, through the modules that the running app's React host created.
 * Run it with {@code mvn test -Dtest=AppExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        // get() returns the activity that launch() has already taken through setup, so the React
        // context exists before any module is looked up.
        SimpleReactActivity activity = JsSide.launch().get();

        PromiseImpl port = new PromiseImpl();
        JsSide.<NativeBridgeModule>module("TFNativeBridge").templateServerPort(port);
        // The port must settle before the URL is built, because port.value supplies the number
        // used in that URL.
        JsSide.await(port);
        System.out.println("TFNativeBridge.templateServerPort: " + port);
        // Try-with-resources closes the stream even when reading the page fails.
        try (InputStream page = new URL("http://127.0.0.1:" + port.value + "/templateA/").openStream()) {
            System.out.println("GET /templateA/:\n" + new String(page.readAllBytes(), StandardCharsets.UTF_8));
        }

        PromiseImpl storage = new PromiseImpl();
        JsSide.<NativeBridgeModule>module("TFNativeBridge").readLegacyAppStorage(storage);
        System.out.println("TFNativeBridge.readLegacyAppStorage: " + storage);

        PromiseImpl gcm = new PromiseImpl();
        JsSide.<RNFCMModule>module("RNGcmManager").register("sender-id", "news", gcm);
        // await returns the same promise, so its settled state and value are printed through its
        // toString.
        System.out.println("RNGcmManager.register: " + JsSide.await(gcm));

        PromiseImpl azure = new PromiseImpl();
        WritableArray tags = Arguments.createArray();
        tags.pushString("news");
        // The connection string needs Endpoint, SharedAccessKeyName and SharedAccessKey;
        // AzureMessagingTest shows that leaving out the key makes the registration reject.
        JsSide.<RNAzureMessagingModule>module("RNAzureMessagingManager").registerNativeWithDeviceToken("device-token",
                "Endpoint=sb://hub.example/;SharedAccessKeyName=Listen;SharedAccessKey=a2V5", "news-hub", tags, azure);
        System.out.println("RNAzureMessagingManager.registerNativeWithDeviceToken: " + JsSide.await(azure));

        PromiseImpl container = new PromiseImpl();
        JsSide.<RNGATagManagerModule>module("RNGATagManager").initializeContainer("GTM-ABC123", null, container);
        System.out.println("RNGATagManager.initializeContainer: " + JsSide.await(container));

        // Rendering returns before native initialisation reports back, so the listing below waits
        // for the init event.
        JsSide.renderCloudRecoView(activity, "access-key");
        // idleUntil gives up after ten seconds, so the listing still prints even if the init event
        // never arrives.
        JsSide.idleUntil(() -> JsSide.jsCalls().stream().anyMatch(call -> call.contains("onVuforiaInitDoneNative")));

        System.out.println("What reached JS:");
        for (String call : JsSide.jsCalls()) {
            System.out.println("  " + call);
        }
    }
}
