// Stand-in for Fresco's DraweeController (Fresco's native code keeps it from running under Robolectric; see README).
package com.facebook.drawee.interfaces;

/** Loads an image into the drawee view it is attached to. */
public interface DraweeController {
}
