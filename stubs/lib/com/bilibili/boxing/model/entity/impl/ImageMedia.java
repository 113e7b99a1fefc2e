// Stand-in for Boxing's ImageMedia (Boxing is not served by any registry here).
package com.bilibili.boxing.model.entity.impl;

import com.bilibili.boxing.model.entity.BaseMedia;

/** A picked image, as a file the app can read. */
public class ImageMedia extends BaseMedia {

    public ImageMedia(String path) {
        super(path);
    }

    /** The picked image's file: the picker copies it in whole, so it doubles as its own thumbnail. */
    public String getThumbnailPath() {
        return path;
    }
}
