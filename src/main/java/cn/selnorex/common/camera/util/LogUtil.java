package cn.selnorex.common.camera.util;

/** The camera and calendar views' log, written through the app's log (the one-argument form under a fixed tag). */
public class LogUtil {
    private static final String TAG = "Camera";

    public static void i(String tag, String msg) {
        cn.selnorex.presenter.util.LogUtil.i(tag, msg);
    }

    public static void i(String msg) {
        cn.selnorex.presenter.util.LogUtil.i(TAG, msg);
    }
}
