// Stand-in for Fresco's GenericDraweeHierarchy (Fresco's native code keeps it from running under Robolectric; see README).
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** The drawables a drawee view shows: the placeholder until (or unless) the image arrives, then the image. */
public class GenericDraweeHierarchy {
    private final ImageView view;
    private int placeholderResId;
    private boolean showingImage;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public void setPlaceholderImage(int resourceId) {
        placeholderResId = resourceId;
        if (!showingImage) {
            showPlaceholder();
        }
    }

    /** Shows the placeholder (or nothing, if none is set) in place of the image. */
    public void showPlaceholder() {
        showingImage = false;
        if (placeholderResId != 0) {
            view.setImageResource(placeholderResId);
        } else {
            view.setImageDrawable(null);
        }
    }

    public void setImage(Drawable drawable) {
        showingImage = true;
        view.setImageDrawable(drawable);
    }
}
