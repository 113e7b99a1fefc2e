/*
 * Sends log messages to a callback set by init, and separately appends lines to files on external
 * storage. The tag-based i, w, e and v methods forward only while a callback is set, so messages
 * are silently dropped before init or after onDestroy. The single-argument variants capture the
 * stack, take the caller's file name and line, and pass them back into the tag-based methods.
 * writeLog does not use the callback; it keeps the current file name in shared preferences so that
 * later calls append to the same file.
 */
package cn.selnorex.server.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import cn.selnorex.server.interfaces.ILogPrintfCall;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogUtil {
    private final static String TAG = LogUtil.class.getSimpleName();

    /*
     * 回调接口
     */
    private static ILogPrintfCall logPrintfCall = null;

	/*
     * 初始化日志接口
	 */

    public static void init(ILogPrintfCall call) {
        // Replaces any earlier callback; the field is static, so one callback serves the whole
        // process.
        logPrintfCall = call;
    }


    public static void onDestroy() {
        logPrintfCall = null;

    }

    /**
     * 写入日志文件 ~/iting/logs/server，超过5MB时新建文件
     */
    public static void writeLog(String tag, String info) {
        // The directory is created before the context check, so it can exist even when nothing
        // gets written.
        String logdir = Environment.getExternalStorageDirectory()+"/iting/logs/server";
        File fo= new File(logdir);//文件的路径
        if(!fo.exists())
            fo.mkdirs();
        Context context = ServerAppContext.INSTANCE.getContext();
        if(context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("server",Context.MODE_PRIVATE);
        // The stored name is reused until its file is missing or over the size limit; an empty
        // value means no file has been chosen yet.
        String lastLogName = sharedPreferences.getString("last_log_name","");
        if(TextUtils.isEmpty(lastLogName)){
            lastLogName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA).format(System.currentTimeMillis())+".log";
            sharedPreferences.edit().putString("last_log_name",lastLogName).apply();
        }
        File mlog= new File(fo,lastLogName);
        // The limit is 5*1024*1024 = 5,242,880 bytes, and a file above it starts a new one named
        // from the current time. A missing file also takes this branch, so a name saved just above
        // is replaced whenever its file does not exist yet.
        if(!mlog.exists() || mlog.length() >5*1024*1024){
            String logName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA).format(System.currentTimeMillis())+".log";
            sharedPreferences.edit().putString("last_log_name",logName).apply();
            mlog= new File(fo,logName);
        }
        // Opened in append mode so earlier lines stay; each entry is one line of time, tag and
        // info joined by colons, e.g. tag "Net" and info "ok" give "<time>:Net:ok". Any failure is
        // printed and swallowed, so callers never see an error.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(mlog,true))) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
            bw.write(time + ":" + tag + ":" + info);
            bw.newLine();
            bw.flush();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 等级为 Info 日志输出
     *
     * @param tag 示例：TAG/MSG
     * @param msg 示例：日志正文
     */
    public static void i(String tag, String msg) {
        if (logPrintfCall != null)
            logPrintfCall.iPrintf(tag, msg);
    }

    /**
     * 等级为 Info 日志输出（带当前代码行号信息）
     *
     * @param msg 示例：日志正文
     */
    public static void i(String msg) {
        // The Throwable is created here so that stack element 1 is the code that called i(msg).
        printfClassNameAndLineNumber(new Throwable().getStackTrace(), msg, "i");
    }

    /**
     * 等级为 Warn 日志输出
     *
     * @param tag 示例：TAG/MSG
     * @param msg 示例：日志正文
     */
    public static void w(String tag, String msg) {
        if (logPrintfCall != null)
            logPrintfCall.wPrintf(tag, msg);
    }

    /**
     * 等级为 Warn 日志输出（带当前代码行号信息）
     *
     * @param msg 示例：日志正文
     */

    public static void w(String msg) {
        printfClassNameAndLineNumber(new Throwable().getStackTrace(), msg, "w");
    }

    /**
     * 等级为 Error 日志输出
     *
     * @param tag 示例：TAG/MSG
     * @param msg 示例：日志正文
     */
    public static void e(String tag, String msg) {
        if (logPrintfCall != null)
            logPrintfCall.ePrintf(tag, msg);
    }

    /**
     * 等级为 Error 日志输出（带当前代码行号信息）
     *
     * @param msg 日志正文
     */
    public static void e(String msg) {
        printfClassNameAndLineNumber(new Throwable().getStackTrace(), msg, "e");
    }

    /**
     * 等级为 Verbose 日志输出
     *
     * @param tag 示例：TAG/MSG
     * @param msg 示例：日志正文
     */
    public static void v(String tag, String msg) {
        if (logPrintfCall != null)
            logPrintfCall.vPrintf(tag, msg);
    }

    /**
     * 等级为 Verbose 日志输出（带当前代码行号信息）
     *
     * @param msg 示例：日志正文
     */
    public static void v(String msg) {
        printfClassNameAndLineNumber(new Throwable().getStackTrace(), msg, "v");
    }


    /**
     * <br>类描述:在LOG中打印 调用者的文件名和代码中所在的行数
     */
    private static void printfClassNameAndLineNumber(StackTraceElement[] stacks,
                                                     String msg, String type) {
        // Index 0 is the single-argument method that built the Throwable and index 1 is its
        // caller; the source file name, not the class name, becomes the tag.
        String className = stacks[1].getFileName();
        int lineNumber = stacks[1].getLineNumber();

        // When the stack has no file name, nothing is logged at all.
        if (!TextUtils.isEmpty(className)) {
            String printMsg = "[第" + lineNumber + "行] " + msg;

            switch (type) {
                case "i":
                    i(className, printMsg);
                    return;
                case "w":
                    w(className, printMsg);
                    return;
                case "e":
                    e(className, printMsg);
                    return;
                case "v":
                    v(className, printMsg);
                    return;
                // The shown callers pass only i, w, e or v; any other type falls back to info.
                default:
                    i(className, printMsg);
            }
        }
    }

}
