// Stand-in for Fresco's entry point (Fresco's native code keeps it from running under Robolectric; see README).
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
    private static final ImagePipeline IMAGE_PIPELINE = new ImagePipeline();

    private Fresco() {
    }

    public static ImagePipeline getImagePipeline() {
        return IMAGE_PIPELINE;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
