// Stand-in for Fresco's ResizeOptions (Fresco's native code keeps it from running under Robolectric; see README).
package com.facebook.imagepipeline.common;

/** The size a decoded image needs at most; the decoder samples larger images down to it. */
public class ResizeOptions {
    public final int width;
    public final int height;

    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
