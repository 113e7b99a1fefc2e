// Stand-in for Fresco's DraweeView (Fresco's native code keeps it from running under Robolectric; see README).
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;

/** An ImageView whose image is loaded by its controller, shown through its hierarchy. */
public class DraweeView<DH> extends ImageView {
    private DH hierarchy;
    private DraweeController controller;

    public DraweeView(Context context) {
        super(context);
    }

    public DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DH getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(DH hierarchy) {
        this.hierarchy = hierarchy;
    }

    public DraweeController getController() {
        return controller;
    }

    /** Attaches the controller to this view, which starts its load; the old one, if another, lets go. */
    public void setController(DraweeController draweeController) {
        if (controller != draweeController && controller instanceof PipelineDraweeController) {
            ((PipelineDraweeController) controller).detach();
        }
        controller = draweeController;
        if (controller instanceof PipelineDraweeController) {
            ((PipelineDraweeController) controller).attach(this);
        }
    }

    /** A tap on an image that failed to load retries it when the controller asks for that. */
    @Override
    public boolean performClick() {
        if (controller instanceof PipelineDraweeController && ((PipelineDraweeController) controller).retryOnTap()) {
            return true;
        }
        return super.performClick();
    }
}
