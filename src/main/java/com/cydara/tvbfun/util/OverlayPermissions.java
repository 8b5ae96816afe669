/*
 * Handles the draw-over-other-apps permission on Android M and later. request opens the system
 * settings screen when the permission is missing. onActivityResult, called from the owner's own
 * handler, turns the result into granted, denied or not ours.
 */
package com.cydara.tvbfun.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermissions {
    public enum Result { PermissionDenied, PermissionGranted, FallThrough }
    private static final int OVERLAY_REQUEST = 9999;

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean request(Activity owner) {
        if (!Settings.canDrawOverlays(owner)) {
            owner.startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + owner.getPackageName())),
                    OVERLAY_REQUEST);
            // True means the screen was launched and the answer arrives through onActivityResult.
            // False means the permission is already held.
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static Result onActivityResult(Activity owner, int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_REQUEST) {
            // Rechecks the permission itself and does not read resultCode.
            return Settings.canDrawOverlays(owner) ? Result.PermissionGranted : Result.PermissionDenied;
        } else {
            return Result.FallThrough;
        }
    }
}
