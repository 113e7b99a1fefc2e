// Stand-in for ShareSDK's WechatMoments platform (ShareSDK is not served by any registry here): a share service, not rebuilt.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/** WeChat Moments: shares go to the app of package com.tencent.mm when it is installed. */
public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "com.tencent.mm");
    }
}
