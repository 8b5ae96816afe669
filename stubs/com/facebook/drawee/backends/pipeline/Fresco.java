// Stand-in for Fresco (its served poms don't resolve): gives the one image pipeline.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Needs no Fresco.initialize, unlike Fresco.
 */
public final class Fresco {
    private static final ImagePipeline PIPELINE = new ImagePipeline();

    private Fresco() {
    }

    public static ImagePipeline getImagePipeline() {
        return PIPELINE;
    }
}
