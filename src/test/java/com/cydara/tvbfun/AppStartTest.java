/*
 * Starts the real application under Robolectric and checks that the launcher's React context holds
 * every native module and the Vuforia view manager. It then fetches several paths from the
 * template server. Each test launches its own activity, and the server port has to be read through
 * the bridge before any request is made.
 */
package com.cydara.tvbfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.PromiseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityHostsEveryModuleAndView() {
        // Robolectric builds the application class from the manifest, so this checks that the
        // manifest names TFApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TFApplication);
        SimpleReactActivity activity = JsSide.launch().get();
        // The JS-facing names are checked rather than class names, because JS looks modules up by
        // these names.
        for (String name : new String[] {"TFNativeBridge", "RNGcmManager", "RNAzureMessagingManager", "RNGATagManager"}) {
            assertNotNull(name, JsSide.module(name));
        }
        assertNotNull(JsSide.host().createViewManager("RNVuforiaCloudRecoView"));
        // The host's context has to point at the launched activity, or views and dialogs would
        // lack an activity to attach to.
        assertSame(activity, JsSide.host().getCurrentReactContext().getCurrentActivity());
    }

    @Test
    public void templateServerServesTemplatesAndBridgeScript() throws Exception {
        JsSide.launch();
        PromiseImpl port = new PromiseImpl();
        ((com.cydara.tvbfun.bridge.NativeBridgeModule) JsSide.module("TFNativeBridge")).templateServerPort(port);
        JsSide.await(port);
        String base = "http://127.0.0.1:" + port.value;

        // Both a trailing slash and an explicit index.html serve the template's page.
        assertEquals("200 text/html <h1>templateA</h1>", fetch(base + "/templateA/", "<h1>templateA</h1>"));
        assertEquals("200 text/html <h1>templateC3</h1>", fetch(base + "/templateC3/index.html", "<h1>templateC3</h1>"));
        // A path with no trailing slash still serves the template's page.
        assertEquals("200 text/html <h1>templateD2</h1>", fetch(base + "/templateD2", "<h1>templateD2</h1>"));
        assertEquals("200 application/javascript window.appbridge",
                fetch(base + "/com.tvbcom.tvbfun.appbridge.js", "window.appbridge"));
        // A missing template gives 404 as text/plain, and the message echoes the requested path.
        assertEquals("404 text/plain Uri /templateB/ not found.", fetch(base + "/templateB/", "Uri /templateB/ not found."));
    }

    /** Status, content type, and the expected text when the body holds it. */
    private static String fetch(String url, String expected) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        // getInputStream throws for 4xx and 5xx responses, so from status 400 upward the body is
        // read from the error stream instead.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        String text = body.toString("UTF-8");
        // When the body contains the expected text only that text is returned, which keeps
        // assertions short. Otherwise the whole body shows up in the failure message.
        return status + " " + connection.getContentType() + " " + (text.contains(expected) ? expected : text);
    }
}
