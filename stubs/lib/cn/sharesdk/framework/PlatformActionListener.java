// Stand-in for ShareSDK's PlatformActionListener (ShareSDK is not served by any registry here): a share service, not rebuilt.
package cn.sharesdk.framework;

import java.util.HashMap;

/** How a platform action (here: a share) ended. */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
