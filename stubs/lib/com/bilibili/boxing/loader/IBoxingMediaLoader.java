// Stand-in for Boxing's IBoxingMediaLoader (Boxing is not served by any registry here).
package com.bilibili.boxing.loader;

import android.widget.ImageView;

/** What the app gives the picker to show media files in image views. */
public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, String absPath, int width, int height);
}
