/*
 * Robolectric tests of the activity that receives tvbfun deep links. With overlay permission it
 * starts SimpleReactActivity with the link's action and data and finishes; without it, it first
 * requests the overlay settings screen with request code 9999 and acts on that result.
 * ShadowSettings is static, so each test sets the permission through open before the activity is
 * built.
 */
package com.cydara.tvbfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class TrampoliningActivityTest {

    /**
     * Shared by all tests; open copies it, so setPackage never changes this instance.
     */
    private static final Intent LINK = new Intent(Intent.ACTION_VIEW, Uri.parse("tvbfun://show/42"));

    private static ActivityController<TrampoliningActivity> open(boolean canDrawOverlays) {
        ShadowSettings.setCanDrawOverlays(canDrawOverlays);
        // Limiting resolution to this app's package makes the check below prove the manifest maps
        // the link to TrampoliningActivity.
        Intent link = new Intent(LINK).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name;
        assertEquals(TrampoliningActivity.class.getName(), name);
        return Robolectric.buildActivity(TrampoliningActivity.class, link).setup();
    }

    private static void assertHandedOn(Activity activity, Uri data) {
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SimpleReactActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(data, next.getData());
        // Handing on also finishes the trampoline.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkIsHandedToSimpleReactActivity() {
        ActivityController<TrampoliningActivity> controller = open(true);
        assertHandedOn(controller.get(), LINK.getData());
        Uri other = Uri.parse("tvbfun://show/7");
        // A second link arriving through newIntent is handed on as well, with its own data.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, other));
        assertHandedOn(controller.get(), other);
    }

    @Test
    public void overlayPermissionGrantedHandsOnTheLink() {
        TrampoliningActivity activity = open(false).get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), request.intent.getData());
        assertEquals(9999, request.requestCode);
        // Only the permission request was started, and the activity stays open awaiting its
        // result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        // receiveResult matches the earlier request intent to find code 9999; with permission now
        // granted the stored link is handed on.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertHandedOn(activity, LINK.getData());
    }

    @Test
    public void overlayPermissionDeniedFinishesAndOtherResultsFallThrough() {
        TrampoliningActivity activity = open(false).get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 1);
        // Taking the pick off the started queue leaves the final assertNull to check only for a
        // hand-on.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        // A result for request code 1 is ignored, so the activity keeps waiting.
        assertFalse(activity.isFinishing());

        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Cancelling the overlay request finishes the activity without handing the link on.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
