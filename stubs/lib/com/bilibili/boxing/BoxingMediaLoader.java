// Stand-in for Boxing's BoxingMediaLoader (Boxing is not served by any registry here).
package com.bilibili.boxing;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

/** Holds the app's media loader, through which the picker shows images. */
public class BoxingMediaLoader {
    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();
    private IBoxingMediaLoader loader;

    private BoxingMediaLoader() {
    }

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        this.loader = loader;
    }

    /** Hands on to the app's loader; without one, BitmapFactory decodes the file. */
    public void displayThumbnail(ImageView img, String absPath, int width, int height) {
        if (loader != null) {
            loader.displayThumbnail(img, absPath, width, height);
        } else {
            img.setImageBitmap(BitmapFactory.decodeFile(absPath));
        }
    }
}
