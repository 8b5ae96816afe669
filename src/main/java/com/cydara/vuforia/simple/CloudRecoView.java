package com.cydara.vuforia.simple;

import android.content.Context;

import com.vuforia.Vuforia;

/** Factory class for cloud based recognition view */
public final class CloudRecoView {
  /**
   * Depth buffer of 16 bits and no stencil buffer, passed to init below.
   */
  private static final int kDepth = 16;
  private static final int kStencil = 0;

  public static SimpleGLSurfaceView create(
      Context context, SimpleVuforiaLifecycleManager vuforiaManager) {
    final SimpleGLSurfaceView view = new SimpleGLSurfaceView(context);
    // Alpha only when Vuforia requires it, plus depth and stencil buffer sizes.
    view.init(Vuforia.requiresAlpha(), kDepth, kStencil);
    // Renderer reports surface events to the manager, so the manager must be the one that owns the
    // Vuforia state.
    view.setRenderer(new SimpleCameraRenderer(vuforiaManager));
    return view;
  }
}
