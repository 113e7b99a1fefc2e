// Stand-in for ShareSDK's Wechat platform (ShareSDK is not served by any registry here): a share service, not rebuilt.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/** WeChat friends: shares go to the app of package com.tencent.mm when it is installed. */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "com.tencent.mm");
    }
}
