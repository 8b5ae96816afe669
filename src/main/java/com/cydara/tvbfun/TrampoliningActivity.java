/*
 * Forwards an incoming launch to SimpleReactActivity, first asking for overlay permission on
 * Android M and later. When OverlayPermissions.request returns true the activity stays open, and
 * onActivityResult decides whether to forward the intent or finish.
 */
package com.cydara.tvbfun;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cydara.tvbfun.util.OverlayPermissions;

public class TrampoliningActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    Log.e("TrampoliningActivity", "onCreate:getData  " + intent.getData());
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !OverlayPermissions.request(this)) jumpOut(intent);
  }

  private void jumpOut(Intent intent) {
    // Only data and action are copied into a fresh explicit intent; extras and flags of the
    // original are not forwarded. finish removes the trampoline from the back stack.
    Intent newIntent = new Intent();
    newIntent.setData(intent.getData());
    newIntent.setAction(intent.getAction());
    newIntent.setClass(this, SimpleReactActivity.class);
    startActivity(newIntent);
    finish();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A relaunch goes straight through without another permission check.
    jumpOut(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    OverlayPermissions.Result overlayResult = OverlayPermissions.onActivityResult(this, requestCode, resultCode, data);
    switch (overlayResult) {
      case PermissionDenied:
        finish();
        break;
      case PermissionGranted:
        // This forwards the launching intent, so its data and action reach SimpleReactActivity.
        jumpOut(getIntent());
        break;
      case FallThrough:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

}
