// Stand-in for ShareSDK's QQ platform (ShareSDK is not served by any registry here): a share service, not rebuilt.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/** QQ: shares go to the app of package com.tencent.mobileqq when it is installed. */
public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, "com.tencent.mobileqq");
    }
}
