// Stand-in for the Vuforia engine (not served on Maven Central): init parameters, the licence
// check (which refuses every key); no engine runs frames.
package com.vuforia;

import android.app.Activity;

public class Vuforia extends VuforiaBase {
    private static Activity sActivity;
    private static String sLicenseKey;
    private static boolean sParametersSet;

    public interface UpdateCallbackInterface {
        void Vuforia_onUpdate(State s);
    }

    /**
     * Flags are ignored; Vuforia uses them to select the rendering API.
     */
    public static synchronized void setInitParameters(Activity activity, int flags, String licenseKey) {
        sActivity = activity;
        sLicenseKey = licenseKey;
        sParametersSet = true;
    }

    /** The licence check: no key is accepted, so this never reports progress or success. */
    public static synchronized int init() {
        if (!sParametersSet) {
            return INIT_ERROR;
        }
        if (sLicenseKey == null || sLicenseKey.isEmpty()) {
            return INIT_LICENSE_ERROR_MISSING_KEY;
        }
        return INIT_LICENSE_ERROR_INVALID_KEY;
    }

    public static void deinit() {
    }

    public static boolean requiresAlpha() {
        return false;
    }

    /** No engine runs frames here, so nothing calls the callback back. */
    public static void registerCallback(UpdateCallbackInterface callback) {
    }

    public static void onSurfaceCreated() {
    }

    public static void onSurfaceChanged(int width, int height) {
    }

    static synchronized Activity getActivity() {
        return sActivity;
    }
}
