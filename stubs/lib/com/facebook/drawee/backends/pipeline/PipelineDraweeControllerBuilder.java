// Stand-in for Fresco's PipelineDraweeControllerBuilder (Fresco's native code keeps it from running under Robolectric; see README).
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PipelineDraweeControllerBuilder {
    private ImageRequest imageRequest;
    private Object callerContext;
    private boolean tapToRetryEnabled;
    private DraweeController oldController;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        imageRequest = uri != null ? ImageRequestBuilder.newBuilderWithSource(uri).build() : null;
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(String uriString) {
        return setUri(uriString != null ? Uri.parse(uriString) : null);
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public PipelineDraweeControllerBuilder setCallerContext(Object callerContext) {
        this.callerContext = callerContext;
        return this;
    }

    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        tapToRetryEnabled = enabled;
        return this;
    }

    /** The old controller, if it is one of the pipeline's, is reused with the new request. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    public DraweeController build() {
        PipelineDraweeController controller = oldController instanceof PipelineDraweeController
                ? (PipelineDraweeController) oldController : new PipelineDraweeController();
        controller.initialize(imageRequest, callerContext, tapToRetryEnabled);
        return controller;
    }
}
