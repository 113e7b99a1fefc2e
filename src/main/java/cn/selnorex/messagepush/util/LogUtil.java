package cn.selnorex.messagepush.util;

/** The messagepush module's log, written through the app's log. */
public class LogUtil {
    public static void i(String tag, String msg) {
        cn.selnorex.presenter.util.LogUtil.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        cn.selnorex.presenter.util.LogUtil.e(tag, msg);
    }
}
