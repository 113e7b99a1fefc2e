// Stand-in for Boxing's BoxingConfig (Boxing is not served by any registry here).
package com.bilibili.boxing.model.config;

import java.io.Serializable;

/** What the picker is to pick and how it looks. */
public class BoxingConfig implements Serializable {

    public enum Mode {
        /** one image from the album */
        SINGLE_IMG
    }

    private final Mode mode;
    private int mediaPlaceHolderRes;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    /** The image shown while a picked image is not loaded yet. */
    public BoxingConfig withMediaPlaceHolderRes(int mediaPlaceHolderRes) {
        this.mediaPlaceHolderRes = mediaPlaceHolderRes;
        return this;
    }

    public Mode getMode() {
        return mode;
    }

    public int getMediaPlaceHolderRes() {
        return mediaPlaceHolderRes;
    }
}
