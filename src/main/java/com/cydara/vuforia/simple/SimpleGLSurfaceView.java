package com.cydara.vuforia.simple;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/** GL surface that the camera renderer draws on. */
public class SimpleGLSurfaceView extends GLSurfaceView {
  public SimpleGLSurfaceView(Context context) {
    super(context);
  }

  /** Sets up a GLES 2 surface with the given depth and stencil buffers, with alpha when translucent. */
  public void init(boolean translucent, int depth, int stencil) {
    if (translucent) {
      getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
    setEGLContextClientVersion(2);
    // RGB take 8 bits each and alpha is 8 only when translucent. For example, init(true, 16, 0)
    // asks for RGBA8888 with a 16-bit depth buffer.
    setEGLConfigChooser(8, 8, 8, translucent ? 8 : 0, depth, stencil);
  }
}
