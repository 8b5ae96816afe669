/*
 * Draws each GL frame as only the Vuforia camera video background, and passes surface creation and
 * size changes on to the shared lifecycle manager. The clear color is set once when the surface is
 * created. Each frame is cleared first, and the Renderer begin/draw/end sequence runs only while
 * the manager reports a live core.
 */
package com.cydara.vuforia.simple;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.vuforia.Renderer;
import com.vuforia.Vuforia;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the simple camera datasets.
 *
 * <p>Draws only the camera video background.
 */
public class SimpleCameraRenderer implements GLSurfaceView.Renderer {
  private static final String TAG = SimpleCameraRenderer.class.getName();

  private final SimpleVuforiaLifecycleManager manager;

  public SimpleCameraRenderer(SimpleVuforiaLifecycleManager manager) {
    this.manager = manager;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // The clear color is set before the manager forwards surface creation to Vuforia.
    initRendering();
    manager.onSurfaceCreated();
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    manager.onSurfaceChanged(width, height);
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    renderFrame();
  }

  private void initRendering() {
    // Transparent clear color when Vuforia requires alpha
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, Vuforia.requiresAlpha() ? 0.0f : 1.0f);
  }

  private void renderFrame() {
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

    // Before initCore finishes, or after a teardown clears the core, frames show only the clear
    // color.
    if (!manager.coreInitialized()) {
      return;
    }
    Renderer.getInstance().begin();
    Renderer.getInstance().drawVideoBackground();
    Renderer.getInstance().end();
  }
}
