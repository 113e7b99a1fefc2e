/*
 * Each of i, w and e prints to logcat through String.valueOf, so a null message shows as "null",
 * and then hands the line to writeLog. The two switches are static and shared by every caller, and
 * init replaces both at once.
 */
package cn.selnorex.presenter.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The app's log: to logcat when printing is on, and appended to a file when writing is on. */
public class LogUtil {
    private static boolean isPrintfLog = true;
    private static boolean isWriteLog = false;

    public static void init(boolean printfLog, boolean writeLog) {
        isPrintfLog = printfLog;
        isWriteLog = writeLog;
    }

    public static void i(String tag, String msg) {
        if (isPrintfLog) Log.i(tag, String.valueOf(msg));
        writeLog("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isPrintfLog) Log.w(tag, String.valueOf(msg));
        writeLog("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isPrintfLog) Log.e(tag, String.valueOf(msg));
        writeLog("E", tag, msg);
    }

    /**
     * Synchronized so that lines from several threads are written one at a time. The file is
     * reopened in append mode for every line.
     */
    private static synchronized void writeLog(String level, String tag, String msg) {
        if (!isWriteLog) return;
        File dir = new File(Environment.getExternalStorageDirectory(), "selnorex/logs");
        // If the folder is missing and cannot be made, the line is dropped without any message.
        if (!dir.exists() && !dir.mkdirs()) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, "app.log"), true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Log.e("LogUtil", "writeLog: " + e.getMessage());
        }
    }
}
