// Stand-in for Fresco's PipelineDraweeController (Fresco's native code keeps it from running under Robolectric; see README).
package com.facebook.drawee.backends.pipeline;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

/** Loads its request through the image pipeline into the view it is attached to. */
public class PipelineDraweeController implements DraweeController, ImagePipeline.Callback {
    /**
     * Unlike Fresco, where a failed load can show the hierarchy's failure image and tap-to-retry
     * stops after a few taps, a failed load here shows the placeholder again and every tap on it
     * retries.
     */
    private ImageRequest imageRequest;
    private Object callerContext;
    private boolean tapToRetryEnabled;
    private DraweeView<?> view;
    private boolean failed;
    private int generation;

    void initialize(ImageRequest imageRequest, Object callerContext, boolean tapToRetryEnabled) {
        this.imageRequest = imageRequest;
        this.callerContext = callerContext;
        this.tapToRetryEnabled = tapToRetryEnabled;
        if (view != null) {
            submit();
        }
    }

    public Object getCallerContext() {
        return callerContext;
    }

    public void attach(DraweeView<?> view) {
        if (this.view != view) {
            this.view = view;
            submit();
        }
    }

    public void detach() {
        view = null;
        generation++;
    }

    /** True when the tap was used to retry a failed load. */
    public boolean retryOnTap() {
        if (tapToRetryEnabled && failed && view != null) {
            submit();
            return true;
        }
        return false;
    }

    private void submit() {
        int current = ++generation;
        failed = false;
        showPlaceholder();
        if (imageRequest != null && imageRequest.getSourceUri() != null) {
            Fresco.getImagePipeline().fetchDecodedImage(view.getContext(), imageRequest, current, this);
        }
    }

    @Override
    public void onResult(int requestGeneration, Drawable drawable) {
        if (requestGeneration != generation || view == null) {
            return;
        }
        if (drawable == null) {
            failed = true;
            showPlaceholder();
        } else if (view.getHierarchy() instanceof GenericDraweeHierarchy) {
            ((GenericDraweeHierarchy) view.getHierarchy()).setImage(drawable);
        } else {
            view.setImageDrawable(drawable);
        }
    }

    private void showPlaceholder() {
        if (view != null && view.getHierarchy() instanceof GenericDraweeHierarchy) {
            ((GenericDraweeHierarchy) view.getHierarchy()).showPlaceholder();
        }
    }
}
