// Stand-in for ShareSDK's QZone platform (ShareSDK is not served by any registry here): a share service, not rebuilt.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/** QZone: shares go to the app of package com.tencent.mobileqq when it is installed. */
public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME, "com.tencent.mobileqq");
    }
}
