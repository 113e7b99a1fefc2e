// Stand-in for Boxing's BaseMedia (Boxing is not served by any registry here).
package com.bilibili.boxing.model.entity;

import java.io.Serializable;

/** A picked media file. */
public class BaseMedia implements Serializable {
    protected final String path;

    public BaseMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
